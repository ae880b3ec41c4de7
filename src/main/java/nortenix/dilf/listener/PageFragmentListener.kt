package nortenix.dilf.listener

/**
 * Handed to a page fragment by its holder.
 */
interface PageFragmentListener
