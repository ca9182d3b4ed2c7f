/*
 * Record for one styled text run that setRuns turns into spans. Unset fields give 14 font size, 21
 * line height, regular weight and opaque black. Null background, font family or letter spacing add
 * no effect.
 */
package com.fentaria.messageselection

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

class SelectionRun : Record {
    @Field var text: String = ""
    @Field var fontSize: Double = 14.0
    @Field var lineHeight: Double = 21.0
    @Field var fontWeight: String = "normal"
    @Field var italic: Boolean = false
    @Field var color: Long = 0xFF000000
    @Field var backgroundColor: Long? = null
    @Field var fontFamily: String? = null
    @Field var letterSpacing: Double? = null
    @Field var underline: Boolean = false
    @Field var strike: Boolean = false
}
