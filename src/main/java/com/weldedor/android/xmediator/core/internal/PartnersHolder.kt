/*
 * In-memory partner list, empty until updatePartners replaces it with the given list reference.
 */
package com.weldedor.android.xmediator.core.internal

class PartnersHolder : PartnersStore {
    private var partners: List<String> = listOf()

    override fun partners(): List<String> = partners

    override fun updatePartners(partners: ArrayList<String>) {
        this.partners = partners
    }
}
