/*
 * Callback that hands the tapped Group to its handler.
 */
package nortenix.dilf.listener

import nortenix.dilf.domain.model.Group

interface GroupClickListener {
  fun onGroupClicked(group: Group)
}
