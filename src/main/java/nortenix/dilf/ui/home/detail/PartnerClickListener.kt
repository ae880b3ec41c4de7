/*
 * Click handler that opens another UserDetailActivity for the given partner, launched from the
 * current detail activity.
 */
package nortenix.dilf.ui.home.detail

import android.view.View
import nortenix.dilf.domain.model.User

class PartnerClickListener(private val partner: User, private val activity: UserDetailActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        UserDetailActivity.start(activity, partner)
    }
}
