/*
 * Holds a SettingStore privately and exposes no members.
 */
package settings

class SettingStoreHolder(private val settingStore: SettingStore) {

}
