/*
 * Server product kinds, each sent as AE, DE or EE when reporting client info.
 */
package app.log

enum class ProductType {
  PRODUCT_TYPE_ASTATION,
  PRODUCT_TYPE_DSTATION,
  PRODUCT_TYPE_ESTATION
}
