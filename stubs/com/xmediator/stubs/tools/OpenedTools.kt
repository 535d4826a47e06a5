// Stand-in support: records which network debug tool stand-ins were opened, so a run can show it.
package com.xmediator.stubs.tools

import java.util.concurrent.CopyOnWriteArrayList

object OpenedTools {
    val opened: MutableList<String> = CopyOnWriteArrayList()

    fun open(tool: String) {
        opened += tool
        println("[stand-in tool] opened $tool")
    }
}
