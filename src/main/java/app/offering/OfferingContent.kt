/*
 * Offer-screen texts plus product id; onClick defaults to doing nothing.
 */
package app.offering

interface OfferingContent {
    val productId: String
    val title: String
    val subtitle: String
    val bullets: List<String>
    val buttonText: String
    val finePrint: String

    fun onClick() {}
}
