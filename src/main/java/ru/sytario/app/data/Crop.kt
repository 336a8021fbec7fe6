/*
 * Groups image crop path segments into two families, each at one, two and three times a base size.
 */
package ru.sytario.app.data

object Crop {
    const val DEF = ""

    const val PL1 = "/crop/124x70"
    const val PL2 = "/crop/248x140"
    const val PL3 = "/crop/372x210"

    const val PR1 = "/crop/178x100"
    const val PR2 = "/crop/356x200"
    const val PR3 = "/crop/534x300"
}
