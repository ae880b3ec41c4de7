/*
 * Application subclass that publishes itself as a static context and initialises Paper storage at
 * startup.
 */
package nortenix.dilf.ui

import android.app.Application

import io.paperdb.Paper

class App : Application() {
  override fun onCreate() {
    super.onCreate()
    appContext = this
    initStetho()
    // init paper
    Paper.init(appContext)
  }

  private fun initStetho() {
  }

  companion object {
    lateinit var appContext: App
  }
}
