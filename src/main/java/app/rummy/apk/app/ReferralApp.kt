/*
 * At startup, adds one DebugTree to TreeRegistry.trees and rebuilds treeArray from that list.
 */
package app.rummy.apk.app

import android.app.Application
import logging.DebugTree
import logging.Tree
import logging.TreeRegistry

class ReferralApp : Application() {

    override fun onCreate() {
        super.onCreate()
        val debugTree: Tree = DebugTree()
        if (debugTree === TreeRegistry.root) {
            throw IllegalArgumentException("Cannot plant Timber into itself.")
        }
        // Locking on the list keeps the add and the array snapshot together, so treeArray never
        // misses a tree that is in trees.
        synchronized(TreeRegistry.trees) {
            TreeRegistry.trees.add(debugTree)
            TreeRegistry.treeArray = TreeRegistry.trees.toTypedArray<Tree>()
        }
    }
}
