/*
 * Requests the phone-number inventory for one area code and returns the parsed list through
 * callbacks. fetchPhoneNumbers builds the request and queues it on the shared TokenHeartbeatQueue.
 * The listener then either parses the JSON body into NumberPickerItem objects for success or
 * passes an error message to failure.
 */
package numberpicker

import android.content.Context
import app.api.model.ApiErrorResponse
import app.contacts2.PhoneUtils
import app.request.InventoryRequest
import app.telephony.TokenHeartbeatQueue
import log.Logs
import networking.request.HttpResponse
import networking.request.ResponseListener

class PhoneNumberFetcher {


  /**
   * Only onSuccess writes this, so it stays null until a fetch succeeds.
   */
  private var phoneNumbers: List<NumberPickerItem>? = null
  private val logger = Logs.getLogger(PhoneNumberFetcher::class.java)

  fun fetchPhoneNumbers(
    context: Context,
    areaCode: String,
    success: (List<NumberPickerItem>?) -> Unit,
    failure: (String) -> Unit
  ){
    val request = InventoryRequest(areaCode, 200)

    val responseListener = object : ResponseListener {
      override fun onSuccess(response: HttpResponse) {
        logger.verbose("onSuccess getPhoneNumberList response: " + response.body)
        val json = response.body
        val type = ResponseListType().getType()
        // Gson returns null for an empty body, so the list handed to success can be null.
        phoneNumbers = PhoneUtils.gson.fromJson(json, type)
        success(phoneNumbers)
      }

      override fun onFailure(response: HttpResponse) {
        logger.debug("onFailure getPhoneNumberList response: " + response.body)
        val errorResponse = ApiErrorResponse.fromResponse(response, "Search Error")
        failure(errorResponse.message)
      }
    }

    TokenHeartbeatQueue.getInstance().execute(
      context,
      "GET_PHONE_NUMBER_LIST",
      request,
      responseListener
    )
  }

  companion object {

  }
}
