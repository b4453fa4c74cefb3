package state

/** The collect request went to the payer's UPI app; there is nothing to open here. */
object UpiCollect
