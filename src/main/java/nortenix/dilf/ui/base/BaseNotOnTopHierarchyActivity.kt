package nortenix.dilf.ui.base

/**
 * Base of the screens opened on top of the dashboard (chat, user detail). They show their
 * progress with BaseActivityAK's showProgress2 and hideProgress2.
 */
abstract class BaseNotOnTopHierarchyActivity : BaseActivityAK()
