/*
 * Record pairing an action id with its label, both empty by default.
 */
package com.fentaria.messageselection

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

internal class SelectionAction : Record {
    @Field var id: String = ""
    @Field var label: String = ""
}
