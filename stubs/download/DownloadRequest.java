// Stand-in for the bot-protection SDK's request type that SessionManager.shouldHandle takes (not
// served); the app reads nothing from it.
package download;

public class DownloadRequest {
}
