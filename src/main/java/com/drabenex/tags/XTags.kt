package com.drabenex.tags

/**
 * Tags delivered to the app, kept by category (e.g. "toggles", "logger").
 */
object XTags {

    data class CategoryName(val name: String)

    data class TagName(val name: String)

    private val tagsByCategory = mutableMapOf<String, List<String>>()

    /**
     * Replaces the tags of a category.
     */
    @Synchronized
    fun set(category: CategoryName, tags: List<String>) {
        tagsByCategory[category.name] = tags.toList()
    }

    @Synchronized
    fun getTagsFor(category: CategoryName): List<String> = tagsByCategory[category.name].orEmpty()

    fun contains(category: CategoryName, tag: TagName): Boolean = getTagsFor(category).contains(tag.name)
}
