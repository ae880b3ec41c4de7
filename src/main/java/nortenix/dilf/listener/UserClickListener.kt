/*
 * Callback that hands the tapped User to its handler.
 */
package nortenix.dilf.listener

import nortenix.dilf.domain.model.User

interface UserClickListener {
  fun onUserClicked(user: User)
}
