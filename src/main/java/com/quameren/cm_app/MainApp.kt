/*
 * Application subclass that holds one MultiRoleHandler built with 3.
 */
package com.quameren.cm_app

import android.app.Application
import app.shared.MultiRoleHandler

class MainApp : Application() {

    val helper = MultiRoleHandler(3)

}
