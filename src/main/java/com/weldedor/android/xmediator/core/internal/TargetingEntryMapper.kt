/*
 * Wraps the parser's mapEntry as a function value for mapping targeting entries.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.fullscreen.TargetingParser

internal class TargetingEntryMapper(private val parser: TargetingParser) : (TargetingParser.Entry) -> Any {
    override fun invoke(entry: TargetingParser.Entry) = parser.mapEntry(entry)
}
