package banner

/**
 * The kind of banner, which gives its background colour.
 */
enum class BannerType(val color: Int) {
    /**
     * toInt() keeps the ARGB bits of the Long literal. Alpha 0xFF makes the colour fully opaque.
     */
    SUCCESS(0xFF2E7D32.toInt())
}
