package numberpicker

import com.google.gson.reflect.TypeToken

/**
 * Keeps the generic List<NumberPickerItem> type for Gson's fromJson.
 */
class ResponseListType : TypeToken<List<NumberPickerItem>>()
