/*
 * Holds one selectable category row and converts it to CategoryToBlock, turning a null forBlocking
 * argument into false.
 */
package phosphorus.appusage.utils

import com.quadetra.boundrys.artemis.behavior.models.CategoryToBlock

data class CategoryToBlockItem(val name: String, val subHeader: String, var isSelected: Boolean) {

    fun toCategoryToBlock(forBlocking: Boolean? = null) = CategoryToBlock(
        category = name, selected = isSelected, subHeader = subHeader,
        forBlocking = forBlocking ?: false
    )

}
