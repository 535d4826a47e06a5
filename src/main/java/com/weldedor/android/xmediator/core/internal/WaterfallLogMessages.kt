/*
 * Builds waterfall log text as function objects, so each string is formatted only when it is
 * invoked: a note on which instance comes next, a fixed note after a successful load, and an
 * instance label.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Which instance comes next: the cached one, when the cache offered one, or the next pending one.
 */
internal class NextInstanceLogMessage(
    private val cached: ConfigurationWrapper?,
    private val pending: ConfigurationWrapper?,
) : () -> String {
    /**
     * With a cached instance, the pending id only names the instance it replaces. A null pending
     * prints as null through the string template.
     */
    override fun invoke(): String =
        if (cached != null) {
            "Next instance from cache: ${cached.configuration.name} (${cached.configuration.id}) instead of ${pending?.configuration?.id}"
        } else {
            "Next instance: ${pending?.configuration?.name} (${pending?.configuration?.id})"
        }
}

internal object LoadSuccessLogMessage : () -> String {
    override fun invoke(): String = "Loaded instance added to the results"
}

/**
 * Labels an instance as "name (id)".
 */
internal object WaterfallInstanceLabeler : (WaterfallAdapterConfiguration) -> CharSequence {
    override fun invoke(instance: WaterfallAdapterConfiguration): CharSequence = "${instance.name} (${instance.id})"
}
