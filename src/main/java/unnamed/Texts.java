/*
 * Holds the game's Polish text in static tables indexed in step with the progress state. Continent
 * names are indexed by world, and place names by world and level. Booster names and descriptions
 * share one index. Pause-menu labels, per-level hint lines and main-menu items complete the set.
 * LevelProgress.levelTitle reads continents and countries directly, so the table shapes must
 * follow the six-world, fifteen-level layout.
 */
package unnamed;

/**
 * Texts used in the game.
 */
public abstract class Texts {

    /**
     * There are six entries, one per world 0 to 5, matching where LevelProgress.advance wraps.
     */
    public static final String[] continents = {
        "Europa",
        "Azja",
        "Afryka",
        "Antarktyda",
        "Ameryka Płd.",
        "Ameryka Płn."
    };

    /**
     * This is a 6 by 15 table indexed [world][level]. Each row must hold 15 names because
     * levelTitle indexes it without a bounds check.
     */
    public static final String[][] countries = {
        {
            "Islandia",
            "Wielka Brytania",
            "Belgia",
            "Francja",
            "Hiszpania",
            "Norwegia",
            "Dania",
            "Polska",
            "Włochy",
            "Węgry",
            "Rosja",
            "Rosja Ural",
            "Ukraina",
            "Rumunia",
            "Grecja"
        },
        {
            "Syberia",
            "Kazachstan",
            "Arabia Saud.",
            "Jemen",
            "Krasnojarsk",
            "Mongolia",
            "Jakucja",
            "Jakuck",
            "Chiny",
            "Nepal",
            "Bangladzesz",
            "Birma",
            "Indie",
            "Wietnam",
            "Tajlandia"
        },
        {
            "Maroko",
            "Mauretania",
            "Niger",
            "Ghana",
            "Egipt",
            "Sudan",
            "Czad",
            "RŚA",
            "Etiopia",
            "Somalia",
            "Kongo",
            "Namibia",
            "Zimbabwe",
            "RPA",
            "Madagaskar"
        },
        {
            "Syowa",
            "Davis",
            "Casey",
            "Biegun poł",
            "Dumont d'Urville",
            "Terra Nova",
            "Siple",
            "Rothera",
            "Almirante",
            "Filcner",
            "Halley Bay",
            "Sanae",
            "Wostok",
            "Rossa",
            "Artowski"
        },
        {
            "Argentyna",
            "Chile",
            "Boliwia",
            "Paragwaj",
            "Sao Paulo",
            "Alagoas",
            "Rio Grande",
            "Palmas",
            "Santa Cruz",
            "Lima",
            "Chiclayo",
            "Amazonka",
            "Macapa",
            "Kolumbia",
            "Wenezuela"
        },
        {
            "Meksyk",
            "Houston",
            "Memphis",
            "New York",
            "Chicago",
            "Oklahoma",
            "Roswell",
            "Denver",
            "Winnipeg",
            "Las Vegas",
            "Edmonton",
            "Whitehorse",
            "Anchorage",
            "FairBanks",
            "Cold Bay"
        }
    };

    /**
     * There are seven entries, the same count as the booster indices 0 to 6 that LevelProgress
     * checks.
     */
    public static final String[] specialNames = {
        "JEDEN RODZAJ",
        "WSZYSTKIE SPECJALNE",
        "LOSOWE",
        "BOMBA",
        "KRZYŻOWIEC",
        "CZAS",
        "PRZETASOWANIE"};

    /**
     * These descriptions run parallel to specialNames, so one index selects a booster's name and
     * its description. The two arrays must keep the same length and order.
     */
    public static final String[] specialDescriptions = {
        "Usuwa wszystkie diamenty wybranego koloru.",
        "Usuwa wszystkie specjalne diamenty na planszy.",
        "Usuwa dziesięć losowych diamentów.",
        "Usuwa wybrany diament + wszystkie sąsiednie diamenty",
        "Usuwa wszystkie diamenty w podanej kolumnie i wierszu",
        "Dodaje dodatkowe 60s do czasu",
        "Zamienia miejscami wszystkie diementy"
    };

    /**
     * Unlike the other tables this one is not final, so the array reference can be reassigned at
     * runtime.
     */
    public static String[] menuLabels = new String[] {
        "KONTYNUUJ",
        "OD NOWA",
        "ZADANIA",
        "",
        "MENU GŁÓWNE"
    };

    /**
     * This is indexed [world][level][line], with six worlds of 15 levels, and each level has zero
     * or more hint lines. A trailing comma after the last row is legal in a Java array initializer
     * and adds no entry.
     */
    public final static String[][][] hints = {
        {
            {},
            {},
            {},
            {},
            {},
            {},
            {"Odpal bombę"},
            {},
            {},
            {},
            {"Uzyskaj 700 pkt. przy jednej zamianie."},
            {"Utwórz ciąg składający się z 5 diamentów"},
            {},
            {},
            {},

        },
        {
            {},
            {},
            {},
            {"Nie popełnij błędu"},
            {},
            {},
            {},
            {},
            {"Uzyskaj 1000 pkt. przy jednej zamianie."},
            {},
            {},
            {},
            {"Stwórz 10 wybuchowych kamieni"},
            {},
            {},
        },
        {
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {"Nie popełnij błędu"},
            {},
            {},
            {"Stwórz jeden ciąg z 5 kamieni"},
            {"Uzyskaj 400 pkt. przy jednej zamianie."},
            {},
            {},
            {},
        },
        {
            {},
            {"Zniszcz dwa murki"},
            {},
            {},
            {"Nie daj zachorować więcej niż 4 kamieniom"},
            {},
            {},
            {},
            {},
            {"Zniszcz czaszkę"},
            {"Stwórz 10 wybuchowych kamieni"},
            {},
            {},
            {},
            {},

        },
        {
            {},
            {},
            {"Nie popełnij błędu"},
            {},
            {},
            {"Uzyskaj mnożnik szybkości x5"},
            {},
            {},
            {"Uzyskaj 1300 pkt. przy jednej zamianie."},
            {},
            {},
            {"Zniszcz sześć murków"},
            {},
            {},
            {},
        },
        {
            {},
            {},
            {},
            {"Nie popełnij błędu"},
            {},
            {},
            {"Uzyskaj 1500 pkt. przy jednej zamianie."},
            {},
            {},
            {"Zsuń czaskę na sam dół planszy"},
            {},
            {},
            {"Utwórz ciąg składający się z 6 diamentów"},
            {},
            {},
        }
    };

    /**
     * There are six entries, and several of them are empty strings.
     */
    public static final String[] menuItems = {
        "",
        "Info",
        "Zaskocz znajomego",
        "Inne gierki",
        "",
        "Wyjście"
    };

}
