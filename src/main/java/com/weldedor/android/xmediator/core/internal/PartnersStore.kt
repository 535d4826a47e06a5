/*
 * Reads and replaces the list of ready partner network names.
 */
package com.weldedor.android.xmediator.core.internal

interface PartnersStore {
    fun partners(): List<String>

    fun updatePartners(partners: ArrayList<String>)
}
