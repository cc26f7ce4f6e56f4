package com.quadetra.boundrys.artemis.behavior.violations

import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LanguageUtilsTest {
    private val defaultLocale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(defaultLocale)

    private fun List<Regex?>.group(text: String) = firstNotNullOf { it?.find(text) }.groupValues[1]

    @Test
    fun reelsPatternsFollowTheDeviceLanguage() {
        Locale.setDefault(Locale.FRENCH)
        assertEquals("42", LanguageUtils.getReelsNumberRegexForCurrentLanguage("en")
            .group("Nombre de J\u2019aime\u00A0: 42. Voir les J\u2019aime"))
        Locale.setDefault(Locale.GERMAN)
        assertEquals("7", LanguageUtils.getReelsNumberRegexForCurrentLanguage("fr")
            .group("Anzahl der „Gefällt mir“-Angaben: 7. „Gefällt mir“-Angaben ansehen"))
        assertTrue(LanguageUtils.isSupportedLanguage())
        Locale.setDefault(Locale.JAPANESE)
        assertFalse(LanguageUtils.isSupportedLanguage())
        assertEquals("3", LanguageUtils.getReelsNumberRegexForCurrentLanguage("ja")
            .group("Número de Me gusta: 3. Ver Me gusta."))
    }

    @Test
    fun tiktokAndYoutubePatternsKeepTheSuffix() {
        assertEquals("1.2K", LanguageUtils.getTiktokNumberRegexForCurrentLanguage("de").group("Like video. 1.2K likes"))
        assertEquals(2, LanguageUtils.getYoutubeNumberRegexForCurrentLanguage("en").size)
        assertEquals("3.4M", LanguageUtils.getYoutubeNumberRegexForCurrentLanguage("xx").group("like this video along with 3.4M other people"))
        assertEquals("12 mil", LanguageUtils.getYoutubeNumberRegexForCurrentLanguage("es").group("al igual que otras 12 mil personas"))
        assertEquals("2,5 Mio", LanguageUtils.getYoutubeNumberRegexForCurrentLanguage("de").group("Ich mag das Video (wie 2,5 Mio andere auch)"))
        assertEquals("4", LanguageUtils.getYoutubeNumberRegexForCurrentLanguage("tr").group("diğer 4 bin kişi gibi bu videoyu beğen"))
        assertEquals("5", LanguageUtils.getYoutubeNumberRegexForCurrentLanguage("pt").group("Marque este vídeo como \"Gostei\" com mais 5 mil pessoas"))
        assertEquals("6", LanguageUtils.getYoutubeNumberRegexForCurrentLanguage("fr")
            .group("Cliquez sur \"J'aime\" pour cette vidéo comme 6 mille\u00A0autres internautes."))
    }
}
