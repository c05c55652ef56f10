// Stand-in for the bot-protection SDK's item type that SessionManager.onItemAdded takes (not
// served); the app reads nothing from it.
package download;

public abstract class AbstractDownloadItem {
}
