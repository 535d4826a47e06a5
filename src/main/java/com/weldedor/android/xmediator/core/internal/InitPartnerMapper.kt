/*
 * Copies the classname, name and params of a waterfall adapter configuration into an InitPartner.
 */
package com.weldedor.android.xmediator.core.internal

internal object InitPartnerMapper {
    fun toInitPartner(configuration: WaterfallAdapterConfiguration): InitPartner =
        InitPartner(configuration.classname, configuration.name, configuration.params)
}
