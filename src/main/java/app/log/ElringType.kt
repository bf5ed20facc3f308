/*
 * Two values stored per VM entry or app session, alongside its control mode.
 */
package app.log

enum class ElringType constructor() {
  ELRING_NORMAL,
  ELRING_NEWER
}
