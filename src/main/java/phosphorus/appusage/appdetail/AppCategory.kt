package phosphorus.appusage.appdetail

/**
 * The ids are stored in PackageCategory rows, so they must not change.
 */
enum class AppCategory(val id: Int) {
    NONE(0),
    GAMES(1),
    IMAGE(2),
    MAPS(3),
    NEWS(4),
    PRODUCTIVITY(5),
    SOCIAL(6),
    VIDEO(7),
    AUDIO(8);

    /** The name the screens show: "Video" for VIDEO. */
    val readableName: String get() = name.lowercase().replaceFirstChar { it.uppercase() }
}
