/*
 * Supplies per-language regular expressions that pull a like count out of accessibility-style text
 * from short-video and video apps, and reports whether the device's default language is one of the
 * handled ones. Each getter builds a fresh mutable list whose patterns put the number in capture
 * group 1, and the English YouTube list holds two entries.
 */
package com.quadetra.boundrys.artemis.behavior.violations

import android.content.Context
import java.util.Locale

object LanguageUtils {

    fun getCurrentLanguage(context: Context): String {
        // Reads the context's configuration, unlike the other checks in this object, which read
        // Locale.getDefault().
        return context.resources.configuration.locales[0].language
    }
    // Chooses by the device's default locale; lang is not consulted
    fun getReelsNumberRegexForCurrentLanguage(lang: String): MutableList<Regex?> {
        var regexPatterns = mutableListOf<Regex?>()
        // Unknown languages fall to the else branch, which reuses the Spanish pattern; the French
        // one needs the exact curly apostrophe and non-breaking space.
        when (Locale.getDefault().language) {
            "en" -> {
                // Group 1 holds digits only, so "Like number is42. View likes" yields "42" and
                // thousands separators do not match.
                regexPatterns.add(Regex("Like number is(\\d+)\\. View likes"))

            }
            "fr" -> regexPatterns.add(Regex("Nombre de J\u2019aime\u00A0: (\\d+)\\. Voir les J\u2019aime"))
            "es" -> regexPatterns.add(Regex("Número de Me gusta: (\\d+)\\. Ver Me gusta."))
            "de" -> regexPatterns.add(Regex("Anzahl der „Gefällt mir“-Angaben: (\\d+)\\. „Gefällt mir“-Angaben ansehen"))
            "pt" -> regexPatterns.add(Regex("O número de curtidas é (\\d+)\\. Ver curtidas"))
            "tr" -> regexPatterns.add(Regex("Anzahl der „Gefällt mir“-Angaben: (\\d+)\\. „Gefällt mir“-Angaben ansehen"))
            else -> regexPatterns.add(Regex("Número de Me gusta: (\\d+)\\. Ver Me gusta."))
        }
        return regexPatterns

    }

    /**
     * Returns the same single pattern for every language; the unescaped dot matches any character,
     * and group 1 keeps an optional decimal and K/M suffix, so "Like video. 1.2K likes" yields
     * "1.2K", left unscaled.
     */
    fun getTiktokNumberRegexForCurrentLanguage(lang: String): MutableList<Regex?> {
        var regexPatterns = mutableListOf<Regex?>()
        regexPatterns.add(Regex("Like video. (\\d+(?:\\.\\d+)?[KkMm]?) likes"))
        return regexPatterns

    }


    fun getYoutubeNumberRegexForCurrentLanguage(lang: String): MutableList<Regex?> {
        var regexPatterns = mutableListOf<Regex?>()
        // Selects by lang, unlike the Reels getter; the German group takes grouped digits and an
        // optional "Mio" such as "2,5 Mio", while French and Turkish put the magnitude word in
        // group 3, so group 1 alone may hold just "2,5".
        when (lang) {
            "en" -> {
                regexPatterns.add(Regex("like this video along with (\\d+(?:\\.\\d+)?[KkMm]?)"))
                regexPatterns.add(Regex("Search"))
            }

            "fr" -> regexPatterns.add(Regex("Cliquez sur \"J'aime\" pour cette vidéo comme (\\d+(,\\d+)?|\\d+)\\s*(mille|million)\\u00A0autres internautes."))
            "es" -> regexPatterns.add(Regex("al igual que otras (\\d+(\\.\\d+)? (mil|millones)?) personas"))
            "de" -> regexPatterns.add(Regex("Ich mag das Video \\(wie (\\d{1,3}(?:[\\.,]\\d{3})*(?:,\\d+)?(?:\\s*Mio)?) andere auch\\)"))
            "pt" -> regexPatterns.add(Regex("Marque este vídeo como \"Gostei\" com mais (\\d+(,\\d+)?|\\d+)\\s*mil? pessoas"))
            "tr" -> regexPatterns.add(Regex("diğer (\\d+(\\.\\d+)?)\\s*(milyon|bin|k|b|m) kişi gibi bu videoyu beğen"))
            else -> regexPatterns.add(Regex("like this video along with (\\d+(?:\\.\\d+)?[KkMm]?)"))
        }
        return regexPatterns

    }

    /**
     * Anything outside these six codes counts as unsupported, even though the getters still return
     * a fallback pattern.
     */
    fun isSupportedLanguage(): Boolean {
        val language = Locale.getDefault().language
        return language == "es" || language == "en" || language == "de" || language == "tr" || language == "fr" || language == "pt"

    }
}
