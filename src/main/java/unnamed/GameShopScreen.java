package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class GameShopScreen extends BaseScreen
{
    private final ContentMidlet app;
    private final BitmapFont font, itemFont;
    /**
     * false shows the game list, true shows the selected game's description and order box.
     */
    private volatile boolean orderMode;
    private final int bottomBarHeight, barTextOffset, bottomBarY;
    private final int listAreaHeight, listContentHeight;
    /**
     * A value of -1 means no row is selected.
     */
    private volatile int selectedIndex;
    /**
     * The number of pixels the list is scrolled down; 0 shows the first row at the top.
     */
    private volatile int scrollOffset;
    private final int backLabelWidth, backButtonWidth, infoLabelWidth, infoButtonWidth;
    private final int orderLabelWidth, orderButtonWidth, freeLabelWidth, freeLabelOffsetY;
    private final int freeBoxWidth, freeLabelOffsetX;
    private volatile SelectionPanel detailPanel;
    private final int detailAreaHeight;
    /**
     * The lock guards detailScrollY, animStartTime and scrollUp, which are shared between key
     * handling and painting.
     */
    private Object lock;
    /**
     * The description offset. It is 0 at the top and grows more negative as the text scrolls up.
     */
    private int detailScrollY;
    private long animStartTime;
    private boolean scrollUp;
    private ChoiceDialog dialog;
    /**
     * This holds the gift recipient while a gift is entered or being sent, and null for an own
     * order.
     */
    private String phoneNumber;
    private Image[] icons;
    private final int[][] shadowTop, shadowBottom;
    private String[] gameNames;
    private String[] gameDescriptions;
    private String[] gameCodes;
    private String[] iconFileNames;
    
    public GameShopScreen(GameScreen screen)
    {
        super(screen, screen.screenWidth, screen.screenHeight);
        this.lock = new Object();
        this.detailScrollY = 0;
        this.animStartTime = 0L;
        // gameNames, gameDescriptions, gameCodes and iconFileNames are parallel arrays indexed by
        // selectedIndex. All must keep the same order and length. Painting indexes icons with
        // every name index, and onKey wraps the selection by gameNames.length.
        this.gameNames = new String[] { "Polska Farma", "Owocowe B\u0105belki", "Diamenty Atlantydy", "Gumisie", "Football Manager", "Czarny Punkt", "Zwierzaki Atakuj\u0105", "Bombki Miko\u0142aja", "Operacja Rzeka", "IQ Milionera", "Diamenty 3: Cuksy", "Mega Wie\u017cowce", "Android Reaktywacja", "Wisielec", "Inwazja Robali", "Rajski Hotel", "Ko\u0142a Fortuny", "Trzep w \u0141eb", "Magiczny Totem", "Dragon Defense", "Z\u0142oty Skok", "Wojna Czo\u0142g\u00f3w", "Ro\u015blinki vs Duchy", "Wykre\u015blanka", "Dr Pacman", "Diamenty", "Odpicuj Fur\u0119", "Burgermania", "Super Barman", "Piekielna Kuchnia", "Pasjans PRO", "Graj w Ciemno", "Magiczne Runy", "Pyton Super W\u0105\u017c", "MissWapster", "Ro\u015blinki vs Robale", "\u017bywa Woda", "Kreatorka Mody", "\u0106wie\u0107g\u0142\u00f3wki", "Wojownicy z Ulicy", "Moja Rybka", "Magiczna Rybka", "PiardoFon", "SuperDetektor", "Data \u015amierci", "Mobi\u015aci\u0105ga", "Test Zdrady", "Rentgen", "Prezentofon", "Wuwuzela" };
        this.gameDescriptions = new String[] { "S\u0142uchajcie jest sprawa. Czas oddzieli\u0107 ziarno od plew, per\u0142y od wieprzy i musztard\u0119 od obiadu. Czas sprawdzi\u0107, kto z nas zas\u0142uguje na miano prawdziwego Polaka. A nic lepiej tego nie sprawdzi jak tydzie\u0144 na dzia\u0142ce! Zdejmij znad telewizora sierp po dziadku, z szafy wyci\u0105gnij gumofilce i hajda na pole. Czekaj\u0105 plony do zebrania, \u017cywe do wykarmienia i miastowe do oskubania!", //  00
            "B\u0105belki od wielu lat ciesz\u0105 ludzi i nigdy si\u0119 nie nudz\u0105. Czym nasza wersja r\u00f3\u017cni si\u0119 od innych tego typu gier? Po pierwsze - jest naprawd\u0119 KOLOROWA. Nie mo\u017cna oderwa\u0107 wzroku! Po drugie - oferujemy Ci a\u017c trzy tryby rozgrywki oraz wiele urozmaice\u0144, kt\u00f3rych nie znajdziesz u konkurencji - czaszki, supermoce, ranking... trofea! A po trzecie - nasza gra jest do pobrania ZA DARMO! Tak, tak, to nie \u017cart, to wszystko dzieje si\u0119 naprawd\u0119. Pobierz B\u0105belki ju\u017c teraz!", //  01
            "Jedna z najlepszych gier dekady powraca w niesamowitej fabularnej ods\u0142onie! Dzi\u0119ki Twojej wyj\u0105tkowej zdolno\u015bci do wy\u0142uskiwania drogich kamieni masz okazj\u0119 uczestniczy\u0107 w \u015bci\u015ble tajnej ekspedycji. Wraz z archeologiem Archi przemierzysz ca\u0142y \u015bwiat w poszukiwaniu fragment\u00f3w mapy wskazuj\u0105cej drog\u0119 do... zaginionej Atlantydy! Wielka przygoda czeka na Ciebie, wystarczy zainstalowa\u0107 gr\u0119 :)", //  02
            "Gen\u00f3w nie oszukasz. Tw\u00f3j prapraprapraprapraprapraprapra pradziadek siedzia\u0142 sobie wi\u0119kszo\u015bc roku w lesie i zbiera\u0142. Jagody, grzyby, czere\u015bnie, agrest oraz r\u00f3\u017cne przemy\u015blenia, ale nimi zajmowa\u0107 si\u0119 nie b\u0119dziemy. Zami\u0142owanie do zbieractwa zosta\u0142o gdzie\u015b g\u0142\u0119boko zakodowane w Twoim DNA. Ale okazji masz coraz mniej, truskaweczki na bazarku, jab\u0142ka w supermarkecie, a w pracy to co mo\u017cna zbiera\u0107? Gile w nosie? Na szcz\u0119\u015bcie s\u0105 Gumisie! Pi\u0119kne, wspania\u0142e, przepyszne \u017celki. Zrywaj je dzie\u0144 i noc, na sto r\u00f3\u017cnych sposob\u00f3w. No dalej, ulegnij swoim pierwotnym instyktom, daj si\u0119 ponie\u015b\u0107 tej manii, kt\u00f3ra od zawsze w Tobie tkwi :)", //  03
            "Ile to razy siedzisz przed telewizorem i m\u00f3wisz na g\u0142os: 'Bosh! Co za cymba\u0142 dobiera\u0142 t\u0119 dru\u017cyn\u0119! Przecie\u017c oni w og\u00f3le nie umiej\u0105 gra\u0107 razem, a czemu Wypar\u0142o znowu na \u0142awce?'. Czas najwy\u017cszy wzi\u0105\u0107 sprawy w swoje r\u0119ce i pokaza\u0107, \u017ce zrobisz to lepiej. Stw\u00f3rz dru\u017cyn\u0119 marze\u0144, kt\u00f3ra dotrze do Ligi Mistrz\u00f3w i rozniesie j\u0105 w drzazgi! Puchary i trofea czekaj\u0105 na Ciebie!", //  04
            "Jest pi\u0119kna! Zgrabna jak ma\u0142o kt\u00f3ra, szybka i pewna siebie, uleg\u0142a, ale potrafi pokaza\u0107 pazur! Lubi te\u017c pomrucze\u0107. Po prostu idea\u0142. Twoja nowa ci\u0119\u017car\u00f3wka! Zak\u0142adaj kaszkieta, wskakuj na bud\u0119 i ruszaj w tras\u0119. Przed Tob\u0105 setki kilometr\u00f3w czarnych serpentyn, autostrady, wiadukty, kontrole drogowe, wyprzedzanie na trzeciego, wymuszanie pierwsze\u0144stwa i kolekcjonowanie punkt\u00f3w karnych!", // 05
            "Ju\u017c nie tylko zaj\u0105czek jest wkurzony. Tak\u017ce skunks, kr\u00f3lik, \u017c\u00f3\u0142w i je\u017cyk oraz wiewi\u00f3ra maj\u0105 ochot\u0119 przyfasoli\u0107 nied\u017awiedziowi! Zwierzaki w lesie podnosz\u0105 g\u0142owy! Podnosz\u0105, patrz\u0105 z t\u0119sknot\u0105 w niebo i marz\u0105 o tym, \u017ceby polecie\u0107 wysoko do g\u00f3ry, a potem spa\u015b\u0107 z impetem prosto na g\u0142owy cholernych, panosz\u0105cych si\u0119 wsz\u0119dzie misi\u00f3w. Pom\u00f3\u017c zwierzakom osi\u0105gn\u0105\u0107 spok\u00f3j w lesie, a przy okazji zapewnij sobie bombow\u0105 zabaw\u0119!", //  06
            "Specjalnie dla Was \u015awi\u0119ty Miko\u0142aj przygotowa\u0142 niespodziank\u0119 i obieca\u0142, \u017ce NIE B\u0118DZIE PREZENT\u00d3W, dop\u00f3ki mu nie pomo\u017cesz! Fajnie, co? Nie do\u015b\u0107, \u017ce sprz\u0105tanie pokoju, \u017ce mycie okien, trzepanie dywan\u00f3w, \u015bwi\u0105teczne zakupy, pomoc w kuchni, dekorowanie choinki, to jeszcze trzeba pom\u00f3c Dziadowi... Co jest do zrobienia? Porz\u0105dki w bombkach! Na pewno b\u0119dzie kolorowo, b\u0119dzie \u015bwi\u0105tecznie i... no po prostu BOMBASTYCZNIE! Pobierz gr\u0119 i zacznij \u015awi\u0119ta!", // 07
            "To chyba Nil... albo Amazonka! Nie wiadomo, gdzie s\u0105 jej \u017ar\u00f3d\u0142a, bo nikt tam jeszcze nie dotar\u0142. Rzeka patrolowana jest przez przyjaznych Indian w swoich kanoe, kt\u00f3re nazywaj\u0105 dla niepoznaki Apache, Black Hawk, Schleswig-Holstein... No i jeste\u015b Ty, w \u015brodku swojego samolotu turystycznego PZL MUCHA przypadkiem wyposa\u017conego w szybkostrzelne dzia\u0142ka. Z jakiego powodu si\u0119 tu znajdujesz? Te\u017c nie wiadomo. Jedno jest pewne - u celu czeka odpowied\u017a na te i inne pytania!", // 08
            "Rozbrzmiewaj\u0105 fanfary i siadasz na magicznym gor\u0105cym krze\u015ble. Przed Tob\u0105 15 trudnych pyta\u0144 w drodze do upragnionego miliona. Pomi\u0119dzy pytaniami dodatkowo kr\u0119cisz ko\u0142em fortuny i zdobywasz wspania\u0142e bonusy, lub - jak to w \u017cyciu bywa - tracisz wszystko. Na szcz\u0119\u015bcie s\u0105 te\u017c ko\u0142a ratunkowe. Pobierz gr\u0119, wyka\u017c si\u0119 ponadprzeci\u0119tn\u0105 wiedz\u0105 i zosta\u0144 nowym mistrzem!", //  09
            "Chcemy by\u015bcie mieli kolorowo! Dlatego zamieniamy Diamenty w jeszcze bardziej mieni\u0105ce si\u0119 przes\u0142odkimi kolorami... Cuksy! \u015awistak tylko zawija\u0142, za to Ty mo\u017cesz przebiera\u0107, uk\u0142ada\u0107, wybucha\u0107 i znika\u0107 b\u0142yszcz\u0105ce poz\u0142otkami s\u0142odko\u015bci! Sam si\u0119 zdziwisz ile kolor\u00f3w ma wy\u015bwietlacz Twojego telefonu :) Nie zwlekaj - Cukierkowe Diamenty chc\u0105 w\u0142a\u015bnie Ciebie!", // 10
            "Mega zabawa dla mega fanatyk\u00f3w budownictwa i architektury! Marzysz o ogromnych budowlach? Co noc \u015bnisz o Dubaju? Zmierz si\u0119 z wyzwaniami wsp\u00f3\u0142czesnej in\u017cynierii budowlanej. Stawiaj drapacze chmur, wie\u017cowce, kt\u00f3re zadziwi\u0105 szejk\u00f3w Arabii Saudyjskiej. Buduj bez ko\u0144ca, buduj do samego nieba. Czy podo\u0142asz wyzwaniu? Przekonaj si\u0119, jaki b\u0119dzie Tw\u00f3j najwy\u017cszy wie\u017cowiec? Doskona\u0142a rozrywka na d\u0142ugie godziny gry!", //  11
            "Zmasowany atak wrogich statk\u00f3w na bazy w pasie Aldebarana obr\u00f3ci\u0142 w proch nadzieje ludzko\u015bci na pokojowy kontakt z Obcymi. Mimo zmobilizowania wielkich si\u0142, front z dnia na dzie\u0144 przybli\u017ca\u0142 si\u0119 do rodzimej Ziemi. Ostatni\u0105 nasz\u0105 szans\u0105 jest prototypowy niszczyciel Arkanoid. W\u0142a\u015bnie otrzymujesz powo\u0142anie. Wyci\u0105gnij z szafy mundur, do paska przyczep fazer i... uratuj ludzko\u015b\u0107!", //  12
            "Mi\u015b, Tw\u00f3j ukochany pluszak, ten kt\u00f3ry by\u0142 z Tob\u0105 od dzieci\u0144stwa, najukocha\u0144sza maskotka... jest TORTUROWANY! Potrafisz sobie to wyobrazi\u0107? Serce owija si\u0119 \u017calem na sam\u0105 my\u015bl. Przest\u0119pcy \u017c\u0105daj\u0105 wydania hase\u0142. Tajnych s\u0142\u00f3w. Musisz je odgadn\u0105\u0107, inaczej z misiem b\u0119dzie kiepsko. Daj z siebie wszystko! Sk\u0142adaj literki, zdobywaj trofea i uratuj swojego pluszaka!", //  13
            "Owady to gro\u017any wr\u00f3g. Przenosz\u0105 choroby, zagra\u017caj\u0105 ludzkiemu zdrowiu, a nawet \u017cyciu! Chcesz temu zaradzi\u0107? W\u0142a\u015bnie nadarza si\u0119 \u015bwietna okazja - jest wakat na stanowisku Naczelnego Dezynsekatora Kraju! Sta\u0144 do tej nier\u00f3wnej walki, na pocz\u0105tku wyposa\u017conym tylko w sw\u00f3j zab\u00f3jczy palec i powstrzymaj nalot szara\u0144czy (i nie tylko!). Czas na ostateczn\u0105 rozpraw\u0119 z insektami!", // 14
            "Najbardziej wymagaj\u0105cy klienci na \u015bwiecie, a na dodatek najwy\u017cej postawiony w\u0142a\u015bciciel. Poznaj Rajski Hotel, kt\u00f3ry w\u0142a\u015bnie bierzesz w ajencje. Oczywi\u015bcie jest zrujnowany. Oczywi\u015bcie nikt nie kwapi si\u0119 do pracy. Na pocz\u0105tku poczujesz si\u0119 jak Herkules w Stajni Augiasza, ale z ka\u017cd\u0105 chwil\u0105 mo\u017ce by\u0107 tylko lepiej! Poka\u017c, \u017ce polska szko\u0142a hotelarska jest najlepsza!", //  15
            "W tym teleturnieju dobitnie wida\u0107 trafno\u015b\u0107 przys\u0142owia, \u017ce fortuna ko\u0142em si\u0119 toczy. Zakr\u0119\u0107 tarcz\u0105, wylosuj kwot\u0119 o kt\u00f3r\u0105 b\u0119dziesz gra\u0107, albo w jednej chwili stra\u0107 kolejk\u0119 lub co gorsza - zosta\u0144 bankrutem. A potem ju\u017c tylko wybierasz literki i zgadujesz has\u0142o z jednej z wielu kategorii. Zabawa na wieczory, poranki, lunche i nudne chwile w pracy czy szkole. Zapraszamy!", // 16
            "Ka\u017cdy ma od czasu do czasu waln\u0105\u0107 kogo\u015b w \u0142eb. Ale tak porz\u0105dnie, bez ceregieli. Najlepiej m\u0142otkiem. I tutaj zjawiamy si\u0119 my, podajemy Ci pomocn\u0105 d\u0142o\u0144, w ten\u017ce m\u0142otek wyposa\u017con\u0105. Daj upust swoim emocjom zupe\u0142nie bezkarnie! Trafiaj we wszystko co wyskoczy z dziury, kolekcjonuj m\u0142otki, zbieraj medale, serduszka, kas\u0119 i po prostu dobrze si\u0119 baw. Twoje motto na dzi\u015b: Trzepnij go - NIECH GINIE!", //  17
            "Ponad SZE\u015a\u0106 TYSI\u0118CY Z\u0141 za uncj\u0119! Tak si\u0119 przedstawia obecnie cena z\u0142ota na rynkach. Chyba warto go troch\u0119 poszuka\u0107? W Magicznym Totemie na ka\u017cdej planszy stoi z\u0142oty pos\u0105\u017cek - tytu\u0142owy Totem. Musisz go tylko zdoby\u0107 - ostro\u017cnie, pomalutku usuwaj\u0105c niepotrzebne elementy z planszy. Pobierz za darmo Magiczny Totem, a jeszcze dzi\u015b wiecz\u00f3r b\u0119dziesz OBRZYDLIWIE BOGATY...", // 18
            "Ka\u017cdy doros\u0142y i wi\u0119kszo\u015b\u0107 dzieci zna doskonale t\u0119 zasad\u0119: jaja trzeba chroni\u0107. Szczeg\u00f3lnie je\u015bli s\u0105 one smocze. Niestety same smoki nie znaj\u0105 zasad (\u017cadnych!) i musisz im nieco pom\u00f3c. W magicznej krainie pe\u0142nej potwor\u00f3w - fan\u00f3w jajecznicy, znajduje si\u0119 smocze gniazdo. Tylko dzi\u0119ki Tobie r\u00f3d smok\u00f3w przetrwa\u0107 mo\u017ce. Do roboty, medal Greenpeace za uratowanie gatunku czeka!", //  19
            "Kto nie skacze ten z policji. Z\u0142oty doskonale zna\u0142 t\u0119 zasad\u0119, wi\u0119c dlaczego nie skoczy\u0142? Tego nie wie nikt, nawet on sam. I mleko si\u0119 rozla\u0142o, infamia posz\u0142a po dzielni. Na szcz\u0119\u015bcie ka\u017cdy dostaje 2 szans\u0119. Ziomy postanowi\u0142y: je\u015bli Z\u0142oty poka\u017ce, \u017ce naprawd\u0119 chce skaka\u0107, to odzyska szacunek. Ch\u0142opak ma cykora, na pakerni opuszcza\u0142 dzie\u0144 n\u00f3g. Ale od czego przyjaciele! Pom\u00f3\u017c mu, tu i teraz! Skaczcie dop\u00f3ki honor nie b\u0119dzie odzyskany! No to hop!", //  20
            "Ju\u017c teraz mo\u017cemy powiedzie\u0107 to wprost - najwspanialsza gra roku 2011! Dajemy Ci co\u015b, czego nie potrafi zapewni\u0107 rzekomo pot\u0119\u017cna ewolucja, dajemy Ci co\u015b o czym ka\u017cdy \u015bni po nocach - zamieniamy Ci\u0119 w CZO\u0141G! Pobierz gr\u0119, wystaw luf\u0119, zakasaj g\u0105sienice i rusz do wspania\u0142ej walki pancernej o losy Europy i \u015bwiata.", // 21
            "By\u0107 mo\u017ce nikt Ci tego nie powiedzia\u0142, ale tak jest: ta walka trwa ju\u017c od stuleci i nie chce si\u0119 zako\u0144czy\u0107. Ro\u015blinki ka\u017cdego dnia musz\u0105 broni\u0107 si\u0119 przed g\u0142upimi duchami. G\u0142\u00f3wny strateg Zielonych, czyli kaktus Kakto, jest zm\u0119czony walk\u0105 i szuka nast\u0119pcy. Zosta\u0144 nim! Mo\u017ce Tobie uda si\u0119 zako\u0144czy\u0107 wojn\u0119, wyp\u0119dzi\u0107 duchy z krainy ro\u015blinek, zaprowadzi\u0107 porz\u0105dek, spok\u00f3j i harmoni\u0119 oraz sprawi\u0107, \u017ce pomidory zn\u00f3w b\u0119d\u0105 smakowa\u0107 jak dawniej!", //  22
            "Kilka lat pilnych studi\u00f3w nad materi\u0105 i mo\u017cemy to wreszcie og\u0142osi\u0107 z pe\u0142n\u0105 odpowiedzialno\u015bci\u0105: z literek powstaj\u0105 s\u0142owa! Je\u015bli nam nie dowierzasz, jest prosty spos\u00f3b by przekona\u0107 si\u0119 o tym na w\u0142asne oczy - zagra\u0107 w Wykre\u015blank\u0119. Odnajduj s\u0142owa ukryte na planszy z literami, od lewej do prawej, z g\u00f3ry na d\u00f3\u0142, z ukosa lewego na ukos prawy, na wszystkie sposoby!", //  23
            "Najlepszy internista w kraju? Oczywi\u015bcie Dr Pacman. Jaki jest jego sekret? Ot\u00f3\u017c posiada specjaln\u0105 maszyn\u0119 do zmniejszania samego siebie do rozmiaru niemal\u017ce bakterii. Tak pomniejszony osobi\u015bcie udaje si\u0119 do organizmu pacjenta by wybi\u0107 wszystkie zarazki. Zobacz jakie to proste i fajne: wciel si\u0119 w rol\u0119 Dr Pacmana i ratuj \u017cycie swoim pacjentom :)", //  24
            "Diamonds are men's best friends - w wolnym t\u0142umaczeniu oznacza to: Cz\u0142owieku ratuj si\u0119! Nigdy ju\u017c nie przestaniesz gra\u0107! Diamenty to rozrywka ostateczna, prosta i nieg\u0142upia zarazem. Na czym to polega? Na tym do czego tak nie mog\u0142a zagoni\u0107 Cie mama - uk\u0142adaniu! Tylko tyle i a\u017c tyle! Przygotowali\u015bmy dla Ciebie dwa typy rozgrywki - normalny i... nienormalny czyli czasowy. Je\u015bli chcesz pozna\u0107 je lepiej - zagraj!", // 25
            "Co robi\u0107 by dziewcz\u0119ta smuk\u0142e i godziwie obdarzone przez natur\u0119 cz\u0119\u015bciej patrzy\u0142y na Ciebie przychylnym wzrokiem? Odstaw kaszlaka na \u015bmietnik (najlepiej po zmroku) i kopsnij si\u0119 na w\u00f3zek marze\u0144. Od dzisiaj tuning to Twoje drugie imi\u0119, a pierwsze - LANS! Niech producenci aluminium li\u017c\u0105 Ci stopy, a fabryka laminatu stanie pod Twoim domem. Stw\u00f3rz tak\u0105 furk\u0119 by Colin b\u0142aga\u0142 Ci\u0119 o kluczyki. Zosta\u0144 w\u0142adc\u0105 szos, pogromc\u0105 zakr\u0119t\u00f3w i postrachem serpentyn! Opr\u00f3cz tej gry NIC wi\u0119cej do \u017cycia Ci nie potrzeba! Ca\u0142y \u015bwiat motoryzacji zamkn\u0119li\u015bmy w tej jednej aplikacji!", //  26
            "Na sam\u0105 my\u015bl o pysznym burgerku z podw\u00f3jnym bekonem, serem, rukol\u0105 i dodatkowym sosem leci Ci \u015blinka? Nic z tego, dzisiaj stajesz po drugiej stronie lady! Zobacz jak nie\u0142atwo jest zapanowa\u0107 nad coraz bardziej skomplikowanymi zam\u00f3wieniami i wybrzydzaj\u0105c\u0105 klientel\u0105. Spr\u00f3buj swoich si\u0142 na rynku gastronomii fast food, a \u017cadne zaj\u0119cie nie b\u0119dzie Ci straszne :)", //  27
            "[Uwaga! Aplikacja zawiera tre\u015bci odpowiednie wy\u0142\u0105cznie dla os\u00f3b pe\u0142noletnich.] Komponowanie drink\u00f3w - to nie zaw\u00f3d, te\u017c nie profesja. To prawie magia. Zosta\u0144 wsp\u00f3\u0142czesnym alchemikiem i posi\u0105d\u017a tajemn\u0105 wiedz\u0119 o idealnych napojach wyskokowych. Zadowalaj najbardziej wyszukane podniebienia, tw\u00f3rz nowe smaki, baw si\u0119 zapachami, kolorami i aromatami najdro\u017cszych trunk\u00f3w \u015bwiata. To wszystko dost\u0119pne na Twoj\u0105 kom\u00f3rk\u0119, bez najmniejszego ryzyka kaca :)", //  28
            "Twoim marzeniem jest mie\u0107 w\u0142asn\u0105 restauracj\u0119? Brawo, 90% ludzi marzy w\u0142a\u015bnie o tym samym. Pozosta\u0142e 10% prowadzi ju\u017c w\u0142asne knajpy. My\u015blisz, \u017ce to \u0142atwa fucha? \u017be w razie jakby co przyjedzie Magda i zrobi rewolt\u0119? Przekonaj si\u0119 czy dasz rad\u0119 wytrzyma\u0107 chocia\u017cby dzie\u0144 w ekstremalnych warunkach. Przed Tob\u0105 upadaj\u0105ca przydro\u017cna ober\u017ca, kt\u00f3rej jedyn\u0105 nadziej\u0105 jeste\u015b TY!", //  29
            "Zaskakuj\u0105cy niczym Hiszpa\u0144ska Inkwizycja, zachwycaj\u0105cy jak zach\u00f3d S\u0142o\u0144ca w Baden Baden, wci\u0105gaj\u0105cy jak bagna na Florydzie - taki w\u0142a\u015bnie jest nasz Pasjans PRO. Daj si\u0119 porwa\u0107 mnogo\u015bci opcji, poznaj nasze liczne u\u0142atwienia i last but not least - zbieraj kredyty by zmienia\u0107 do woli swoje karty i chwali\u0107 si\u0119 przed znajomymi. Karty czekaj\u0105, gdzie jeste\u015b?", //  30
            "Proste jest najlepsze, to fakt powszechnie znany. A ta gra prostsza ju\u017c by\u0107 nie mo\u017ce: klikaj zawsze w jeden rodzaj koloru (ciemniejszy lub ja\u015bniejszy, zale\u017cy od tego jak aplikacja Ci ka\u017ce) i zdobywaj wy\u017cyny punktowe. Uwaga - ta pozornie bezrefleksyjna zabawa potrafi uzale\u017cni\u0107 na d\u0142ugie godziny. Musisz tego spr\u00f3bowa\u0107!", // 31
            "Odyn nie jest zadowolony. Hmm, w\u0142a\u015bciwie to jest w\u015bciek\u0142y. Chce zeskoczy\u0107 na Ziemi\u0119 i da\u0107 komu\u015b w pysk. Trzymamy go resztkami si\u0142! Napracowa\u0142 si\u0119 ch\u0142opak, a tu taki klops. Nikt w niego ju\u017c nie wierzy! Czy da si\u0119 jako\u015b powstrzyma\u0107 porywczego Wikinga przed totaln\u0105 rozpierduch\u0105? Ano w\u0142a\u015bnie jest pewien spos\u00f3b. Runy! Dobrze u\u0142o\u017cone magiczne znaki to jak tabletka Prozacu lec\u0105ca prosto do zapijaczonej nordyckiej g\u0119by. To co, ratujemy \u015bwiat przed gniewem Odyna?", //  32
            "Tw\u00f3j najlepszy przyjaciel powr\u00f3ci\u0142! Wyg\u0142odnia\u0142y, zabiedzony, ale wci\u0105\u017c z tym samym b\u0142yskiem w oku. Pyton. Super W\u0105\u017c. Jest tu i znowu chce si\u0119 bawi\u0107. Chce zajada\u0107 jab\u0142ka, biega\u0107... sorry - sssun\u0105\u0107 po ogrodzie, wygina\u0107 si\u0119 na lewo i prawo. Przygarnij Pytona zupe\u0142nie za darmo. Zostaw wszystkie nudne zaj\u0119cia i oddaj si\u0119 prokrastynacji! (\u0142ac.: zabawa w\u0119\u017cem)", //  33
            "Dziewczyny, to gra specjalnie dla nas! Przygarnij na kom\u00f3rk\u0119 swoj\u0105 w\u0142asn\u0105 Miss, a potem towarzysz jej na ka\u017cdym kroku \u017cycia - karm, chod\u017a razem z ni\u0105 na zakupy, szukaj pracy, doskonal umiej\u0119tno\u015bci i wykonuj rozmaite zadania, dzi\u0119ki kt\u00f3rym Twoja Miss b\u0119dzie lepsza! NOWO\u015a\u0106! W najnowszej wersji gry mo\u017cesz zagra\u0107 w sieci. Sprawd\u017a jak wygl\u0105daj\u0105 inne MISSki, wygrywaj konkursy pi\u0119kno\u015bci!", //  34
            "By\u0107 mo\u017ce nikt Ci tego nie powiedzia\u0142, ale tak jest: ta walka trwa ju\u017c od stuleci i nie chce si\u0119 zako\u0144czy\u0107. Ro\u015blinki ka\u017cdego dnia musz\u0105 broni\u0107 si\u0119 przed g\u0142upimi robalami. G\u0142\u00f3wny strateg Zielonych, czyli kaktus Kakto, jest zm\u0119czony walk\u0105 i szuka nast\u0119pcy. Zosta\u0144 nim! Mo\u017ce Tobie uda si\u0119 zako\u0144czy\u0107 wojn\u0119, wyp\u0119dzi\u0107 robale z krainy ro\u015blinek, zaprowadzi\u0107 porz\u0105dek, spok\u00f3j i harmoni\u0119 oraz sprawi\u0107, \u017ce pomidory zn\u00f3w b\u0119d\u0105 smakowa\u0107 jak dawniej!", // 35
            "\u017bywa woda ma naprawd\u0119 niesamowite mo\u017cliwo\u015bci, postawi na nogi Twojego skostnia\u0142ego Androida. Zobacz jak mo\u017ce zmieni\u0107 si\u0119 Tw\u00f3j telefon - jak za dotkni\u0119ciem czarodziejskiej r\u00f3\u017cdzki ekran rozb\u0142y\u015bnie si\u0119 feeri\u0105 barw i zacznie przyjemnie falowa\u0107 z ka\u017cdym dotykiem, a od czasu do czasu spadn\u0105 na\u0144 krople deszczu! Tylko z nasz\u0105 aplikacj\u0105 Twoje tapety zyskaj\u0105 nie trzeci, a czwarty wymiar - stan\u0105 si\u0119 cudownie animowane!", // 36
            "Wejd\u017a w kolorowy \u015bwiat mody, pe\u0142en blichtru, b\u0142ysku flesz\u00f3w i s\u0142awy. Od dzisiaj wszystko Twoje marzenia ciuchowe mog\u0105 si\u0119 spe\u0142ni\u0107 jak za dotkni\u0119ciem czarodziejskiej r\u00f3\u017cdzki! Mo\u017cesz tworzy\u0107 dowoln\u0105 ilo\u015b\u0107 wy\u015bnionych kreacji, na tysi\u0105ce sposob\u00f3w modyfikowa\u0107 ka\u017cd\u0105 cz\u0119\u015b\u0107 ubioru, tworzy\u0107 dowolne makija\u017ce, zmienia\u0107 opalenizn\u0119 modelek... A to dopiero pocz\u0105tek! Wystawiaj swoje kreacje do rywalizacji z innymi kreatorkami, sprzedawaj swoje ciuchy i zarabiaj na tym kas\u0119, rozmawiaj z graczami oraz zdobywaj TROFEA! Mo\u017cliwo\u015bci gry s\u0105 praktycznie nieograniczone, wi\u0119c ju\u017c teraz rozpocznij swoj\u0105 wielk\u0105 przygod\u0119 z mod\u0105, a kto wie, mo\u017ce to w\u0142a\u015bnie Ty zostaniesz najwi\u0119ksz\u0105 kreatork\u0105 mody XXI wieku?", // 37
            "Je\u015bli masz co\u015b pilnego do zrobienia to od\u0142\u00f3\u017c to na nie-wiadomo-kiedy, bo jest wa\u017cna gra do uko\u0144czenia :) Trzeba u\u0142o\u017cy\u0107 klocek numer 2048, a nie jest to wcale takie proste! Przesuwaj klocki po planszy i \u0142\u0105cz elementy tego samego rodzaju, a\u017c osi\u0105gniesz upragniony cel. Najlepsza \u0142amig\u0142\u00f3wka tej dekady jest dost\u0119pna na Tw\u00f3j telefon. Wy\u015bmienita zabawa w zasi\u0119gu r\u0119ki.", //  38
            "Wojownicy z Ulicy to gra oficjalnie zatwierdzona przez Ministerstwo Reedukacji jako najlepszy wentyl bezpiecze\u0144stwa. Gdy dostajesz sza\u0142u bo nauczyciel, bo mama, bo kanar, bo kelner, bo cokolwiek - daj upust swoim emocjom w grze! Stw\u00f3rz posta\u0107 podobn\u0105 do siebie, wyjd\u017a na ulic\u0119 i zacznij naparza\u0107 innych. Ustawki nigdy nie by\u0142y tak \u0142atwe! Tw\u00f3j cel to wychowa\u0107 wojownika niezwyci\u0119\u017conego, przed kt\u00f3rym dr\u017c\u0105 pylony Mostu Siekierkowskiego i silosy Zak\u0142ad\u00f3w Petrochemii P\u0142ock. Wi\u0119c co? Koniec tej gadki, czas zakasa\u0107 r\u0119kawy i obi\u0107 komu\u015b... przekona\u0107 kogo\u015b do swoich racji!", //  39
            "Akwarium w Twoim telefonie! Gratulacje! W\u0142a\u015bnie w spadku otrzymujesz niewielki staw, gdzie b\u0119dziesz hodowa\u0107 rybki. To \u015bwietna zabawa - opiekuj si\u0119 rybami, karm, urz\u0105dzaj dla nich dno, a w wolnych chwilach - w\u0119dkuj :)", //  40
            "Wspania\u0142y magiczny staw czeka na Twoje rozkazy. Tu wszystko mo\u017cesz wyczarowa\u0107, zaczarowa\u0107, a na pewno nic nie mo\u017ce Ci\u0119 ROZczarowa\u0107! Pobierz gr\u0119 i zobacz, \u017ce magia istnieje naprawd\u0119. Tylko od Ciebie zale\u017cy jaki \u015bwiat stworzysz. Ty tu czarujesz :)", //  41
            "Zabaw si\u0119 z Piardofonem! Dzi\u0119ki naszej aplikacji zrobisz znajomym wspania\u0142e psikusy! \u017barty, nie bed\u0105 mo\u017ce wyszukane ale za to \u015bmieszne! A o to przecie\u017c chodzi! Piardofon wspaniale pierdzi, beka a czasem pu\u015bci nawet pawia! Mo\u017ce to zrobi\u0107 z ukrycia! Wystarczy, \u017ce ustawisz czas po jakim odtworzy wybrany d\u017awi\u0119k! Wystarczy teraz po\u0142o\u017cy\u0107 telefon i czeka\u0107 na efekty! NOWO\u015a\u0106! Wprowadzili\u015bmy mo\u017cliwo\u015b\u0107 wysy\u0142ania pierdz\u0105cych MMS\u00f3w! Aby wys\u0142a\u0107 komu\u015b wybranego piarda, po prostu podaj jego numer! B\u0119dzie w szoku!", //  42
            "Pobierz ZA DARMO detektor, kt\u00f3ry odmieni Twoj\u0105 kom\u00f3rk\u0119 i Twoje \u017cycie. SuperDetektor to aplikacja dost\u0119pna do tej pory tylko agencjom wywiadowczym. Po raz pierwszy w historii udost\u0119pniona cywilom. Wyposa\u017cymy Ci\u0119 w: Wykrywacz k\u0142amstw, Alkomat, Miernik Smrodu, Skaner Zjawisk Paranormalnych, Analizator oddechu, Tester MI\u0141O\u015aCI, Daktyloskop oraz... SEKS-Test! A\u017c osiem samodzielnych aplikacji w jednej. I to za darmo! Szale\u0144stwo! \u015aci\u0105gnij SuperDetektor, zdobywaj bezkarnie poufne informacje. Szybko, nim zrobi\u0105 to Twoi znajomi!!!", //  43
            "Up\u0142ywa szybko \u017cycie, za dzie\u0144, za rok, za chwil\u0119... No w\u0142a\u015bnie, kiedy dok\u0142adnie? Chyba ka\u017cdy chcia\u0142by pozna\u0107 t\u0119 najwa\u017cniejsz\u0105 (a niew\u0105tpliwie ostatni\u0105) dat\u0119 w swoim \u017cyciu. Czy trzeba i\u015b\u0107 do wr\u00f3\u017cki? A mo\u017ce do jasnowidza? Nic z tych rzeczy! Wype\u0142nij ten wyj\u0105tkowy TEST \u015aMIERCI. Nie ma obecnie lepszej metody by pozna\u0107 odpowied\u017a na pytanie ile czasu Ci jeszcze zosta\u0142o. Odpowiedz na kilkana\u015bcie specjalistycznych pyta\u0144 i poznaj prawd\u0119 o SOBIE. Ona tu jest, musisz j\u0105 tylko ods\u0142oni\u0107... Twoja DATA \u015aMIERCI.", //  44
            "Oddajemy w Twoje r\u0119ce pot\u0119\u017cne narz\u0119dzie oznaczaj\u0105ce definitywny koniec Twoich bol\u0105czek z j\u0119zykiem polskim. Dzi\u0119ki Mobi\u015aci\u0105dze b\u0119dziesz mie\u0107 wi\u0119cej czasu dla siebie. Aplikacja zapewnia Ci kompleksow\u0105 wiedz\u0119 nie tylko z zakresu obowi\u0105zkowych ksi\u0105\u017cek (streszczenia!), ale r\u00f3wnie\u017c ich autor\u00f3w (biografie), epok i motyw\u00f3w literackich. Pozostaje nam \u017cyczy\u0107 Ci samych pozytywnych ocen, oczywi\u015bcie zdobytych dzi\u0119ki Mobi\u015aci\u0105dze!", //  45
            "Zdrada to powa\u017cna sprawa, wi\u0119c lepiej nie pozostawia\u0107 jej domys\u0142om i poszlakom. Lepiej poradzi\u0107 si\u0119 specjalisty. Tak si\u0119 przypadkowo sk\u0142ada, \u017ce mieli\u015bmy doskona\u0142ego specjalist\u0119 od zdrady. Ju\u017c nie mamy, bo zaszyli\u015bmy go w specjalnej aplikacji. Pobierz j\u0105 teraz, za darmo, a specjalista przy pomocy zestawu specjalistycznych pyta\u0144 bezb\u0142\u0119dnie sprawdzi czy Tw\u00f3j partner to... ZDRAJCA!", //  46
            "Rentgen w Twoim telefonie! Chcesz zab\u0142ysn\u0105\u0107 w towarzystwie?! Ju\u017c teraz pobierz za DARMO swoj\u0105 kom\u00f3rk\u0119 w Rentgen! Prze\u015bwietlaj swoich znajomych! Bed\u0105 wprost zszokowani! Dodali\u015bmy nowe super zdj\u0119cia! \u015aruby w kolanie, p\u0119kni\u0119te ko\u015bci, czipy w g\u0142owie i wiele wi\u0119cej! Sprawd\u017a teraz, wspania\u0142a zabawa i ubaw gwarantowane!", //  47
            "Nareszcie koniec rozterek! Koniec z nieprzespanymi nocami, koniec z nadkwasot\u0105, ju\u017c do\u015b\u0107! Nie musisz nigdy wi\u0119cej zastanawia\u0107 si\u0119 jaki prezent wybra\u0107 bliskim. Prezentofon to aplikacja wyposa\u017cona niemal\u017ce w sztuczn\u0105 inteligencj\u0119, kt\u00f3ra za pomoc\u0105 skomplikowanych r\u00f3wna\u0144 zaproponuje idealnie skrojony prezent dla wybranej przez Ciebie osoby. Odpowiedz na kilka pyta\u0144 dotycz\u0105cych tego, kogo chcesz obdarowa\u0107, a po chwili otrzymasz szczeg\u00f3\u0142ow\u0105 propozycj\u0119.", //  48
            "D\u017cambo! (afr.: cze\u015b\u0107!) Jestem Twoj\u0105 wuwuzel\u0105. Przyjecha\u0142am prosto z RPA do braci z Polska. B\u0119d\u0119 s\u0142u\u017cy\u0107 Ci dzie\u0144 i noc, b\u0119d\u0119 dawa\u0107 jedyne niepowtarzalne wuwuzelowe d\u017awi\u0119ki, najg\u0142o\u015bniejsze na \u015bwiecie! No\u015b mnie zawsze ze sob\u0105, dmuchaj we mnie na meczach, urodzinach, stypach, w chwilach uniesie\u0144 towarzyskich, albo po prostu zawsze!" }; //  49
        this.gameCodes = new String[] { "FARMA", "OWOC", "WYSPA", "GUMISIE", "PILKA", "PUNKT", "ATAK", "BOMBKI", "RZEKA", "IQ", "CUKSY", "WIEZA", "ARKANOID", "WISIELEC", "INWAZJA", "RAJSKIHOTEL", "FORTUNA", "TRZEP", "TOTEM", "SMOKI", "SKOK", "WOJNA", "DUCHY", "SLOWO", "PACMAN", "DIAMENT", "FURA", "BURGER", "BAR", "KUCHNIA", "PASJANS", "WCIEMNO", "RUNY", "PYTON", "MISS", "ROBALE", "WODA", "MODA", "CWIERC", "WALKA", "RYBKA", "RMAGICZNA", "PIARD", "SUPER", "SMIERC", "BRYK", "ZDRADA", "RTG", "PREZENT", "WUWU" };
        this.iconFileNames = new String[] { "as50", "as20", "as26", "as43", "as46", "as32", "as21", "as25", "as23", "as37", "as28", "as45", "as31", "as40", "as34", "as39", "as48", "as30", "as16", "as27", "as38", "as15", "as18", "as47", "as41", "as06", "as05", "as49", "as33", "as44", "as29", "as42", "as36", "as17", "as00", "as24", "as22", "as10", "as35", "as09", "as03", "as14", "as01", "as08", "as11", "as13", "as12", "as02", "as19", "as07" };
        this.app = screen.engine;
        this.font = this.app.barFont;
        int[] tint = ContentMidlet.emptyIntArray();
        this.itemFont = new BitmapFont(ContentMidlet.tintImage(this.font.image, 1, tint[0], tint[1], tint[2]), this.font.charWidths, this.font.defaultCharWidth);
        this.orderMode = false;
        this.selectedIndex = 0;
        // The bar is 1.5 font heights tall with the text a quarter height down, which centres it.
        // A 16-px font gives a 24-px bar with text at offset 4.
        this.bottomBarHeight = this.font.imageHeight * 3 / 2;
        this.barTextOffset = this.font.imageHeight / 4;
        this.bottomBarY = this.height - this.bottomBarHeight;
        // The 40-px header sits above the list. On a 320-px screen with a 24-px bar: bottomBarY =
        // 296 and listAreaHeight = 256.
        this.listAreaHeight = this.bottomBarY - 40;
        // Each row is 50 px, so 50 games give 2500 px of content.
        this.listContentHeight = this.gameNames.length * 50;
        // The detail text starts at y = 90, 50 px below the list top, to leave room for the icon
        // and order box. In the example above the detail area is 206 px.
        this.detailAreaHeight = this.listAreaHeight - 50;
        this.backLabelWidth = this.font.getStringWidth("Wr\u00f3\u0107");
        // Buttons are the label plus 10 px, because the label is drawn 5 px in from the button's
        // left edge.
        this.backButtonWidth = this.backLabelWidth + 10;
        this.infoLabelWidth = this.font.getStringWidth("Info/Zam\u00f3w");
        this.infoButtonWidth = this.infoLabelWidth + 10;
        this.orderLabelWidth = this.font.getStringWidth("Zam\u00f3w");
        this.orderButtonWidth = this.orderLabelWidth + 10;
        this.freeLabelWidth = this.itemFont.getStringWidth("Zam\u00f3w za DARMO!");
        // This centres the item font vertically in the 40-px order box. A 16-px font gives 12.
        this.freeLabelOffsetY = (40 - this.itemFont.imageHeight) / 2;
        // The box starts at x = 55, so this leaves a 5-px right margin. A 240-px screen gives a
        // 180-px box.
        this.freeBoxWidth = this.width - 10 - 50;
        // This is negative when the label is wider than the box, and the label then starts left of
        // the box.
        this.freeLabelOffsetX = (this.freeBoxWidth - this.freeLabelWidth) / 2;
        this.icons = new Image[this.iconFileNames.length];
        // Icons are loaded once, and the paint code tolerates null entries.
        for(int i = 0; i < this.iconFileNames.length; i++) {
            this.icons[i] = ContentMidlet.loadOptionalImage(this.iconFileNames[i]);
        }
        // shadowTop is used by the list scroll bar and shadowBottom by the description scroll bar.
        this.shadowTop = ContentMidlet.createGradientBuffers(4, 0, 1996488704, -872415232);
        this.shadowBottom = ContentMidlet.createGradientBuffers(4, 0, 2013265919, -855638017);
    }
    
    public final void onCommand(Command cmd)
    {
        // This records whether a dialog was showing before this call replaces it. It decides below
        // whether setOverlay must still be called to clear it.
        boolean visible = this.dialog != GameScreen.NO_OVERLAY;
        this.owner.show();
        if (cmd == this.owner.command) {
            this.phoneNumber = this.owner.textBox.getString().trim();
            if (ContentMidlet.isPhoneNumber(this.phoneNumber)) {
                // A number without a leading '+' is given the +48 prefix, for example "600123456"
                // becomes "+48600123456". A number already starting with '+' is sent as typed.
                if (this.phoneNumber.charAt(0) != '+') {
                    this.phoneNumber = new StringBuffer().append("+48").append(this.phoneNumber).toString();
                }
                // the gift order is sent on behalf of the entered number
                this.app.startSmsSend("Wysy\u0142am prezent...", new StringBuffer().append((730838369 - ContentMidlet.decodeOffset) / ContentMidlet.decodeDivisor).toString(), new StringBuffer().append(this.phoneNumber).append(":J2MEORDER#").append(this.gameCodes[this.selectedIndex]).append("#WYSPA").append(this.app.dotSuffix).toString(), "Nie uda\u0142o si\u0119, spr\u00f3bowa\u0107 jeszcze raz?");
                // DEFAULT_OVERLAY marks that this handler must not set an overlay itself after
                // starting the send. The check below turns it back into NO_OVERLAY without calling
                // setOverlay.
                this.dialog = GameScreen.DEFAULT_OVERLAY;
            }
             else {
                // An invalid entry opens a kind-2 dialog. phoneNumber keeps the trimmed text, so
                // onDialogAnswered can put it back into the input for editing.
                this.dialog = ChoiceDialog.createTextDialogWithType(this.owner, 2, "Podaj poprawny, 9-cio cyfrowy, numer telefonu (ewentualnie poprzedzony +48)", ChoiceDialog.okButtons);
            }
        }
         else {
            // Any other command cancels the entry. Clearing the number makes a later onSmsSent
            // report an own order rather than a gift.
            this.phoneNumber = null;
            this.dialog = GameScreen.DEFAULT_OVERLAY;
        }
        if (this.dialog == GameScreen.DEFAULT_OVERLAY) {
            this.dialog = GameScreen.NO_OVERLAY;
        }
         else if ((this.dialog != GameScreen.NO_OVERLAY) || (visible)) {
            this.owner.setOverlay(this.dialog);
        }
    }
    
    public final void onSmsSent(boolean sent)
    {
        // A non-null number means the finished send was a gift. It is cleared so the next result
        // is reported as an own order. The success texts are identical; only the failure texts
        // differ.
        if (this.phoneNumber != null) {
            this.dialog = ChoiceDialog.createTextDialogWithType(this.owner, 3, (sent ? "Uda\u0142o si\u0119! Link do aplikacji zostanie niebawem dostarczony" : "Nie uda\u0142o si\u0119 wys\u0142a\u0107 prezentu :("), ChoiceDialog.okButtons);
            this.phoneNumber = null;
        }
         else {
            this.dialog = ChoiceDialog.createTextDialogWithType(this.owner, 3, (sent ? "Uda\u0142o si\u0119! Link do aplikacji zostanie niebawem dostarczony" : "Nie uda\u0142o si\u0119 zam\u00f3wi\u0107 :("), ChoiceDialog.okButtons);
        }
        this.owner.setOverlay(this.dialog);
    }
    
    public final void onDialogAnswered(Object state)
    {
        // Dialog kinds come from this screen: 1 is the order choice from onKey, 2 is the
        // invalid-number notice from onCommand, and 3 is the result from onSmsSent. this.dialog
        // must be non-null when this runs.
        switch (this.dialog.kind) {
            case 1:
                // The indices follow the button order built in onKey: 0 "Zamów sobie", 1 "Wyślij
                // prezent", 2 "Innym razem".
                switch (this.dialog.getSelectedIndex()) {
                    case 0:
                        this.app.startSmsSend("Zamawiam...", new StringBuffer().append((730838369 - ContentMidlet.decodeOffset) / ContentMidlet.decodeDivisor).toString(), new StringBuffer().append("J2MEORDER#").append(this.gameCodes[this.selectedIndex]).append("#WYSPA").append(this.app.dotSuffix).toString(), "Nie uda\u0142o si\u0119, spr\u00f3bowa\u0107 jeszcze raz?");
                        this.dialog = GameScreen.DEFAULT_OVERLAY;
                        break;
                    case 1:
                        this.owner.setOverlay(GameScreen.NO_OVERLAY);
                        // The overlay is removed before the phone input is shown. The input is
                        // pre-filled with the last entered number, which is still set after an
                        // invalid entry.
                        this.app.showPhoneInput();
                        this.owner.textBox.setString(this.phoneNumber);
                        this.dialog = GameScreen.DEFAULT_OVERLAY;
                        break;
                    case 2:
                        this.dialog = GameScreen.NO_OVERLAY;
                        break;
                    default:
                        this.dialog = GameScreen.NO_OVERLAY;
                        break;
                }
                break;
            case 2:
                this.owner.setOverlay(GameScreen.NO_OVERLAY);
                this.app.showPhoneInput();
                this.owner.textBox.setString(this.phoneNumber);
                this.dialog = GameScreen.DEFAULT_OVERLAY;
                break;
            case 3:
                this.dialog = GameScreen.NO_OVERLAY;
                break;
            default:
                this.dialog = GameScreen.NO_OVERLAY;
                break;
        }
        // This uses the same sentinel rule as onCommand: after starting a send or opening the
        // input, no overlay is set here. Otherwise the new dialog, or NO_OVERLAY to close the old
        // one, is applied.
        if (this.dialog == GameScreen.DEFAULT_OVERLAY) {
            this.dialog = GameScreen.NO_OVERLAY;
        }
         else {
            this.owner.setOverlay(this.dialog);
        }
    }
    
    public final boolean onKey(int kind, int code)
    {
        // codes -1/-2 move the selection (or scroll the description), -5/-6 open or order, -7 goes back
        if (((code == -2) || (code == -1)) && (kind != 1)) {
            if (!this.orderMode) {
                if (this.selectedIndex == -1) {
                    // A value of -1 means no row is selected. The first move picks the row 25 px
                    // inside the visible top (down key) or bottom (up key). With scrollOffset 120
                    // and listAreaHeight 256 that is row 145/50 = 2, or row (120+231)/50 = 7.
                    this.selectedIndex = (this.scrollOffset + (code == -2 ? 25 : this.listAreaHeight - 25)) / 50;
                }
                 else {
                    // Adding the length keeps the dividend non-negative, so the selection wraps:
                    // up from 0 gives 49, and down from 49 gives 0.
                    this.selectedIndex = (this.gameNames.length + this.selectedIndex + (code == -2 ? 1 : -1)) % this.gameNames.length;
                }
                // keep the selected row inside the visible list area
                int rowY;
                // rowY is the selected row's screen y. Taking 50 rows from the top with bottomBarY
                // 296, rowY = 2490, so scrollOffset grows by 2540 - 296 = 2244. That puts the
                // row's bottom edge exactly on the bar.
                if ((rowY = -this.scrollOffset + this.selectedIndex * 50 + 40) < 40) {
                    this.scrollOffset -= 40 - rowY;
                }
                if (rowY + 50 >= this.bottomBarY) {
                    this.scrollOffset += rowY + 50 - this.bottomBarY;
                }
                this.repaintToken = new Object();
            }
             else synchronized (this.lock) {
                    // A new step starts only when none is running and the offset is not already at
                    // the limit for that direction. The offset stays between detailAreaHeight -
                    // panel.height and 0.
                    if ((this.animStartTime == 0L) && (((code == -1) && (this.detailScrollY < 0)) || (this.detailScrollY > this.detailAreaHeight - this.detailPanel.height))) {
                        this.scrollUp = code == -1;
                        // Despite its name, animStartTime holds the moment the step should finish:
                        // 200 ms from now. paintContent compares it with elapsed, so both values
                        // must come from the same adjusted clock. A value of 0 means no animation
                        // is running.
                        this.animStartTime = this.adjustTime(this.app.elapsedTime()) + 200L;
                        this.repaintToken = new Object();
                    }
                }
        }
         else if (((code == -5) || (code == -6)) && (kind == 0)) {
            if (!this.orderMode) {
                // The detail view opens only when a row is selected.
                if (this.selectedIndex != -1) {
                    toggleMode();
                    this.repaintToken = new Object();
                }
            }
             else {
                // The dialog is stored in this.dialog so that onDialogAnswered can read its kind
                // and selection.
                this.owner.setOverlay(this.dialog = ChoiceDialog.createTextDialogWithType(this.owner, 1, "Zam\u00f3w sobie albo sprezentuj komu\u015b, za DARMO!", new String[] { "Zam\u00f3w sobie", "Wy\u015blij prezent", "Innym razem" }));
            }
        }
         else if ((code == -7) && (kind == 0)) {
            if (!this.orderMode) {
                this.repaintToken = new Object();
                this.owner.slideDirection = 0;
                // In list mode the back key leaves this screen. In detail mode it only slides back
                // to the list.
                this.app.showScreen(3);
            } else {
                toggleMode();
                this.repaintToken = new Object();
            }
        }
        return false;
    }
    
    /**
     * This switches between the list and the detail view and starts the slide. detailPanel is kept
     * after leaving and rebuilt on the next entry.
     */
    private void toggleMode() {
        int direction = this.orderMode ? 0 : 1;
        this.owner.paused = true;
        // The slide starts with direction 1 when entering the detail view and 0 when going back to
        // the list. Its start time uses the same adjusted clock as the scroll animation.
        this.slideParams = new Object[] { new Integer(direction), new Long(this.adjustTime(this.owner.engine.elapsedTime())), new Boolean(false) };
        synchronized (this.lock) {
            // This is reset under the lock because paintContent reads and writes the offset inside
            // the same lock.
            this.detailScrollY = 0;
        }
        if (!this.orderMode) {
            // The panel is built before orderMode turns true. paintContent reads orderMode first
            // and then uses detailPanel, so reversing these two lines could let a frame paint a
            // stale or null panel.
            this.detailPanel = new SelectionPanel(this.owner, 5, 90, this.width - 10, new StringBuffer().append(this.gameDescriptions[this.selectedIndex]).append("\n\nZam\u00f3w za DARMO!\n").toString(), this.app.textFont);
            this.orderMode = true;
        } else {
            this.orderMode = false;
        }
    }
    
    public final boolean paintContent()
    {
        boolean result = false;
        updateSlide();
        if (dirty) {
            // The mode is read once so that a key press during painting cannot mix the list and
            // detail layouts in one frame.
            boolean atDetailScreen = this.orderMode;
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, this.width, this.height);
            this.graphics.setColor(3026478);
            this.graphics.fillRect(0, 0, this.width, 40);
            // Shift has lower precedence than minus, so the y value is (40 - fontHeight) / 2. With
            // a 16-px font that is 12.
            this.font.drawString(this.graphics, atDetailScreen ? this.gameNames[this.selectedIndex] : "Super gierki!", this.width >> 1, 40 - this.font.imageHeight >> 1, 2);
            saveClip();
            if (!atDetailScreen) {
                this.graphics.clipRect(0, 40, this.width, this.listAreaHeight);
                // The volatile scroll and selection are copied so the whole list is drawn from one
                // consistent state.
                int scroll = this.scrollOffset;
                int selected = this.selectedIndex;
                int i = 0;
                int y = -scroll + 40;
                while (i < this.gameNames.length) {
                    // Only rows overlapping the band between the header and the bottom bar are
                    // drawn. Each 50-px row has a 1-px light top line, a 48-px fill and a 1-px
                    // dark bottom line.
                    if ((y + 50 >= 40) && (y < this.bottomBarY)) {
                        this.graphics.setColor(selected == i ? 11184810 : 14540253);
                        this.graphics.fillRect(0, y + 1, this.width, 48);
                        this.graphics.setColor(16777215);
                        this.graphics.fillRect(0, y, this.width, 1);
                        this.graphics.setColor(7829367);
                        this.graphics.fillRect(0, y + 50 - 1, this.width, 1);
                        // A missing icon leaves its slot empty. Anchor 20 is Graphics.TOP |
                        // Graphics.LEFT.
                        if (this.icons[i] != null) {
                            this.graphics.drawImage(this.icons[i], 5, y + 5, 20);
                        }
                        this.itemFont.drawString(this.graphics, this.gameNames[i], 50, y + (50 - this.itemFont.imageHeight >> 1), 0);
                    }
                    i++;
                    y += 50;
                }
                // The scroll bar appears only when the rows are taller than the list area. For 50
                // rows that is 2500 px.
                if (this.listContentHeight > this.listAreaHeight) {
                    ContentMidlet.drawScrollBar(this.graphics, this.listContentHeight, this.listAreaHeight, scroll, this.width - 5, 40, 4, 4, this.shadowTop, 1);
                }
                // MIDP clipRect only intersects with the current clip, so the clip saved before
                // the list must be restored before clipping to the bottom bar.
                reapplyClip();
                this.graphics.clipRect(0, this.bottomBarY, this.width, this.bottomBarHeight);
                this.graphics.setColor(3026478);
                this.graphics.fillRect(0, this.bottomBarY, this.width, this.bottomBarHeight);
                // The "Info/Zamów" button is shown only while a row is selected, matching the
                // condition in onKey.
                if (this.selectedIndex != -1) {
                    this.graphics.setColor(0);
                    this.graphics.fillRect(0, this.bottomBarY, this.infoButtonWidth, this.bottomBarHeight);
                    this.font.drawString(this.graphics, "Info/Zam\u00f3w", 5, this.bottomBarY + this.barTextOffset, 0);
                }
                // The translation lets "Wróć" be drawn at x = 5 inside the right-aligned button.
                // It must be undone with the exact opposite amount.
                this.graphics.translate(this.width - this.backButtonWidth, 0);
                this.graphics.setColor(0);
                this.graphics.fillRect(0, this.bottomBarY, this.backButtonWidth, this.bottomBarHeight);
                this.font.drawString(this.graphics, "Wr\u00f3\u0107", 5, this.bottomBarY + this.barTextOffset, 0);
                this.graphics.translate(-(this.width - this.backButtonWidth), 0);
            } else {
                this.graphics.clipRect(0, 40, this.width, this.listAreaHeight);
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 40, this.width, this.listAreaHeight);
                if (this.icons[this.selectedIndex] != null) {
                    this.graphics.drawImage(this.icons[this.selectedIndex], 5, 45, 20);
                }
                this.graphics.setColor(14540253);
                // The box sits to the right of the icon, from x = 55 to width - 5, and is 40 px
                // high starting at y = 45.
                this.graphics.fillRect(55, 45, this.freeBoxWidth, 40);
                this.itemFont.drawString(this.graphics, "Zam\u00f3w za DARMO!", 55 + this.freeLabelOffsetX, 45 + this.freeLabelOffsetY, 0);
                SelectionPanel panel = this.detailPanel;
                int scroll;
                // animated scroll of the description, 37 px over 200 ms
                synchronized (this.lock) {
                    if (this.animStartTime != 0L) {
                        if (this.elapsed > this.animStartTime) {
                            // The animation has ended, so commit the full 37-pixel step once,
                            // clamped to the panel's range, and return to idle by setting
                            // animStartTime to 0.
                            if ((scroll = this.detailScrollY + (this.scrollUp ? 1 : -1) * 37) < this.detailAreaHeight - panel.height) {
                                scroll = this.detailAreaHeight - panel.height;
                            }
                            // This check runs after the lower clamp so that 0 wins when the panel
                            // is shorter than the area. In that case the lower limit is positive,
                            // and the offset must still end at 0.
                            if (scroll > 0) {
                                scroll = 0;
                            }
                            this.animStartTime = 0L;
                            this.detailScrollY = scroll;
                        } else {
                            result = true;
                            // Interpolates toward the 37-pixel target as the end time approaches.
                            // The product is taken before the division by 200 to keep precision.
                            // With 100 ms left while scrolling down the offset is -37*100/200 =
                            // -18, because Java's integer division truncates toward zero.
                            if ((scroll = this.detailScrollY + (this.scrollUp ? 1 : -1) * 37 * (int) (200L - this.animStartTime + this.elapsed) / 200) < this.detailAreaHeight - panel.height) {
                                // If the panel limit is reached early, the offset snaps to the
                                // limit and the end time is pulled back to now. The next frame
                                // with a later elapsed value then takes the finishing branch and
                                // stops the animation.
                                scroll = this.detailScrollY = this.detailAreaHeight - panel.height;
                                this.animStartTime = this.elapsed;
                            } else if (scroll > 0) {
                                scroll = 0;
                                this.detailScrollY = 0;
                                this.animStartTime = this.elapsed;
                            }
                        }
                    } else scroll = this.detailScrollY;
                }
                reapplyClip();
                // The clip starts at the panel's y (90) and is detailAreaHeight tall. It ends at
                // 40 + listAreaHeight, which is bottomBarY, so the scrolled text never covers the
                // bar.
                this.graphics.clipRect(0, panel.y, this.width, this.detailAreaHeight);
                this.graphics.translate(0, scroll);
                panel.dirty = true;
                panel.paint(this.now, this.graphics);
                this.graphics.translate(0, -scroll);
                if (panel.height > this.detailAreaHeight) {
                    // Offsets are 0 or negative, so the bar is given -scroll as its position.
                    ContentMidlet.drawScrollBar(this.graphics, panel.height, this.detailAreaHeight, -scroll, this.width - 5, 90, 4, 4, this.shadowBottom, 1);
                }
                reapplyClip();
                this.graphics.clipRect(0, this.bottomBarY, this.width, this.bottomBarHeight);
                this.graphics.setColor(3026478);
                this.graphics.fillRect(0, this.bottomBarY, this.width, this.bottomBarHeight);
                this.graphics.setColor(0);
                this.graphics.fillRect(0, this.bottomBarY, this.orderButtonWidth, this.bottomBarHeight);
                this.font.drawString(this.graphics, "Zam\u00f3w", 5, this.bottomBarY + this.barTextOffset, 0);
                this.graphics.translate(this.width - this.backButtonWidth, 0);
                this.graphics.setColor(0);
                this.graphics.fillRect(0, this.bottomBarY, this.backButtonWidth, this.bottomBarHeight);
                this.font.drawString(this.graphics, "Wr\u00f3\u0107", 5, this.bottomBarY + this.barTextOffset, 0);
                this.graphics.translate(-(this.width - this.backButtonWidth), 0);
            }
            restoreClip();
        }
        // applySlide() is placed on the left of || so it still runs on frames where the
        // description animation already set result; swapping the operands would skip the slide
        // update during animation.
        return applySlide() || result;
    }
}
