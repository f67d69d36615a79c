/*
 * Shows a mascot that slides in from the right screen edge, pages through a set of Polish dialogue
 * strings chosen by an integer index, blinks, and slides back out. bindData loads the images and
 * picks the pages, plus the noIconPages and noArrowPages flags, from talkIndex. Each frame, render
 * steps a four-state machine that moves x over 700 ms using BoardGameCanvas.quarticTable, then
 * draws through the inherited paint and overlays the eye image during a blink. Keys reach the
 * inherited paging only while the sprite rests in place. A caller starts the exit with slideOut
 * and polls isFinished until the sprite is off screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.calmetix.diament2.BoardGameCanvas;

public final class MascotSprite extends PagedTextItem {
    /**
     * Animation state: 0 sliding in, 1 resting and accepting keys, 2 sliding out, 3 gone. Only
     * render and slideOut change it.
     */
    private int state;
    private int startX;
    /**
     * Start of the current slide. Long.MIN_VALUE means the next render takes its timestamp as the
     * start, so timing begins at the first drawn frame and not at construction or at the slideOut
     * call.
     */
    private long startTime;
    /**
     * Set from the bindData parameter. It selects which case of the page switch fills pages.
     */
    public int talkIndex;

    private Image eyeImage;

    /**
     * blinkStart and blinkEnd are per instance, but blinkInterval is static, so every mascot
     * shares the current wait between blinks.
     */
    private long blinkStart;
    private long blinkEnd;
    private static int blinkInterval;

    public MascotSprite(GameScreen owner, int startX, int y, int width, int height, Object param, BitmapFont font) {
        // The superclass gets owner.screenWidth as x, so the sprite starts just past the right
        // edge. startX is kept as the resting x reached when slide-in ends.
        super(owner, owner.screenWidth, y, width, height, param, font);
        state = 0;
        startTime = Long.MIN_VALUE;
        this.startX = startX;
    }

    /**
     * Returns true without passing the key on while sliding or gone. Only in state 1 does the
     * inherited key handling, such as page turning, run.
     */
    public final boolean onKey(int type, int keyCode) {
        if (state != 1) {
            return true;
        }
        return super.onKey(type, keyCode);
    }

    public final void release() {
        super.release();
        // Asks the VM to collect right after the superclass release. The images loaded in bindData
        // are held through this object.
        System.gc();
    }

    /**
     * The slide-out timer restarts on the next render. Calling this mid slide-in switches
     * direction at once.
     */
    public final void slideOut() {
        state = 2;
        startTime = Long.MIN_VALUE;
    }

    public final void render(Graphics g, long timestamp) {
        switch (state) {
            case 0:
                // First frame of the slide-in: startTime is still the sentinel, so it becomes this
                // timestamp and time below starts at 0.
                if (this.startTime == Long.MIN_VALUE) {
                    this.startTime = timestamp;
                }
                int time;
                // Past 700 ms the sprite snaps to startX and the sentinel is restored, ready for
                // the slide-out timer.
                if ((time = (int) (timestamp - this.startTime)) > 700) {
                    x = startX;
                    this.startTime = Long.MIN_VALUE;
                    state = 1;
                } else {
                    // time*127/700 maps 0..700 ms onto table indices 0..127; for example, time 350
                    // gives 44450/700 = 63. Multiplication binds tighter than >>, so the offset is
                    // (width*entry)>>10, and the entry acts as a fraction of 1024 of width
                    // subtracted from the screen edge.
                    x = this.owner.screenWidth - (width * BoardGameCanvas.quarticTable[time * 127 / 700] >> 10);
                }
                break;
            case 2:
                if (this.startTime == Long.MIN_VALUE) {
                    this.startTime = timestamp;
                }
                // Same sentinel handling as the slide-in. After 700 ms x is pinned to the screen
                // edge and state 3 makes isFinished true.
                if ((time = (int) (timestamp - this.startTime)) > 700) {
                    x = this.owner.screenWidth;
                    state = 3;
                } else {
                    // Mirror of the slide-in: it starts from screenWidth - width and adds the
                    // scaled table offset, so x grows back toward the right edge as time runs.
                    x = this.owner.screenWidth - this.width + (width * BoardGameCanvas.quarticTable[time * 127 / 700] >> 10);
                }
                break;
        }

        // The inherited paint reads elapsed and graphics, so both are stored before calling it.
        elapsed = timestamp;
        graphics = g;
        super.paint(timestamp, g);
        // schedule the next blink at a random interval
        if ((timestamp - blinkStart) > blinkInterval) {
            // Picks the next wait as 2000 plus BoardGameCanvas.randomInt(2000) milliseconds. A new
            // blink starts once timestamp - blinkStart exceeds the current wait. blinkStart begins
            // at 0, so the first render normally blinks at once.
            blinkInterval = 2000 + BoardGameCanvas.randomInt(2000);
            // Setting blinkStart 150 ms back measures the next wait from 150 ms before this blink.
            // With a 3000 ms wait and a blink at t=10000, blinkStart is 9850 and the next blink
            // comes after t=12850.
            blinkStart = timestamp - 150;
            blinkEnd = timestamp;
        } 
        // The eye image covers the open eyes for 150 ms after blinkEnd. Its offsets (32, 68) are
        // relative to the overlay corner at x+imageX, y+imageY.
        if ((timestamp - blinkEnd) < 150) {
            g.drawImage(eyeImage, x + imageX + 32, y + imageY + 68, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final boolean isFinished() {
        // State 3 is reached only after slideOut and a full 700 ms slide-out.
        if (state==3) {
            return true;
        }
        return false;
    }
    
    public final int getKind() {
        // Returns the inherited pageIndex field, not talkIndex.
        return pageIndex;
    }

    static {
        // Gives the shared blinkInterval its first random value when the class loads. render
        // replaces it after each blink.
        blinkInterval = 2000 + BoardGameCanvas.randomInt(2000);
    }

    public final void bindData(Object param) {
        // Image loading happens here and not in the constructor. The layout fields below depend on
        // overlay's size, so overlay must load first.
        overlay = ContentMidlet.loadImage("mascot");
        eyeImage = ContentMidlet.loadImage("mascotEye");

        // frames, frameOffsets and frameInterval are inherited fields read by the superclass.
        // Their two rows pair with the two frames, one being the loaded image and one null.
        frames = new Image[] { ContentMidlet.loadImage("mascotOpen") , null };
        frameOffsets = new int[][] { { 39, 102, 150 }, { 0, 0, 150 } };
        frameInterval = 50;

        // Right-aligns the overlay within the item's width and places it wholly above y, because
        // imageY is minus its height.
        imageX = width - overlay.getWidth();
        imageY = -overlay.getHeight();
        icon = ContentMidlet.loadImage("daR");
        // Row height is twice the height of the icon image.
        rowHeight = icon.getHeight() << 1;

        pagePrefix = " - pomiń";
        labelColor = 0xFF2B2F2D;
        // With labelX = width and anchor TOP|RIGHT, the label's right edge meets the item's right
        // edge, at the same height as the overlay's top.
        labelX = width;
        labelY = -overlay.getHeight();
        anchor = Graphics.TOP | Graphics.RIGHT;

        // param must be an Integer. Any other type throws ClassCastException, and null throws
        // NullPointerException.
        talkIndex = ((Integer) param).intValue();
        
        backgroundColor = 0xFF2B2F2D;
        trackStart = 0xFFA89888; 
        trackEnd = 0xFF50473F;

        // Colors above are written as 0xAARRGGBB. An index outside 0..32 matches no case and
        // leaves pages, noIconPages and noArrowPages as they were.
        switch (talkIndex) {
            case 0:
        pages = new String[] {
            "Nazywam się Archi, chcę byśmy razem odnaleźli zaginioną Atlantydę! " +
                    "Mam już pewien trop i potrzebuję Twojej pomocy",
            "Tym tropem jest wyryta w skale mapa, która wskaże drogę do wyspy. Niestety " +
                    "jest ona niekompletna. Brakuje w niej sześciu szlachetnych kamieni",
            "Dowiedziałem się, że brakujące kamienie rozsiano w kawałkach po całym świecie. Musimy je skompletować! " +
                    "Do tego właśnie potrzebna mi Twoja pomoc",
            "Na początek udamy się do Europy gdzie mam informację o 15 kawałkach pierwszego kamienia - bursztynu. " +
                    "Dokładnie powiem Ci co masz robić",
            "Gdy uda nam się zdobyć bursztyn pokażę Ci jak wygląda mapa. Nie ma czasu do stracenia, lecimy na " +
                    "Islandię!"
        };
        break;
            // The last page of this case builds its text from LevelTable.LEVELS[0][0].scoreToPass
            // as read when bindData runs.
            case 1:
        pages = new String[] {
            "Wiem, że to był długi lot, ale teraz musimy zabrać się do roboty. Przed Tobą diamenty, które " +
                    "musimy uporządkować by znaleźć nasz kamień",
            "Ułóż 3 albo więcej diamentów tego samego rodzaju obok siebie w kolumnie (pionowo) lub w wierszu (poziomo).",
            "Zobacz jakie to proste. Spróbujemy przesuń pobłyskujący czerwony diament w prawo. Powiem Ci jak to " +
                    "zrobić...",
            "Najedź na czerwony diament (2,3), następnie naciśnij \"FIRE\"",
            "Ok. Teraz naciśnij strzałkę \"W PRAWO\"",
            "O to chodziło! Zbędne 3 diamenty zostały usunięte! W nagrodę dostajesz 10 punktów. Po lewej stronie pod planszą masz wyświetlone ile " +
                    "punktów jeszcze musisz zdobyć.",
            "No dobra, a teraz spróbujemy zniszczyć 4 diamenciki jednocześnie.",
            "Przesuń zielony diament (4,3) w lewo.",
            "Teraz umieść płonący diament w poziomy ciąg...",
            "Kabum! Dałeś czadu. Tak dalej! Ciekawe co się stanie jak utworzysz ciąg składający się z 5 diamentów...",
            "Nie będę Ci mówił, sam sobie sprawdź ;) No dobra. Pobaw się trochę i spróbuj uzyskać " + LevelTable.LEVELS[0][0].scoreToPass + " pkt. Powodzenia!"
        };
        
           // noIconPages and noArrowPages run parallel to pages, one flag per page, so both hold
           // 11 entries to match the 11 pages. Adding or removing a page here requires editing
           // both arrays.
           noIconPages=new boolean[] {false, false, false, true, true, false, false, true, true, false, false};
            noArrowPages=new boolean[] {false, false, false, true, true, true, true, true, true, true, false};
        break;
            case 2:
        pages = new String[] {
            "Nareszcie! Pierwsza część bursztynu jest już widoczna! Widzisz go? To ten pulsujący okrąg...",
            "Teraz tak przestawiaj diamenty, aby bursztyn spadł na dół planszy. Wtedy będziemy mogli go zabrać " +
                    "i uzupełnić fragment mapy! Do dzieła."
        };
        break;
            case 3:
        pages = new String[] {
            "Zobacz, oto nasza mapa. Pierwszy kawałek bursztynu już mamy. Jeszcze tylko 14. Kolejny przystanek - " +
                    "Wielka Brytania. Jedźmy!"
        };
        break;
            case 4:
        pages = new String[] {
            "Czas zdobyć kolejny kawałek! Na przyszłość listę zadań do wykonania możesz zobaczyć pod przyciskiem " +
                    "\"PAUZA\".",
            "Poza tym zobaczysz ją na początku każdej planszy. Oto aktualna lista..."
        };
        break;
            // The second page formats LevelTable.LEVELS[0][2].timeLimit through
            // BoardGameCanvas.formatTime when bindData runs.
            case 5:
        pages = new String[] {
            "Ktoś drepcze nam po piętach. Musimy się spieszyć! Pode mną masz pasek postępu, " +
                    "który wskaże Ci ile czasu zostało nam na daną planszę",
            "Musimy znaleźć kolejną część kamienia w ciągu " + BoardGameCanvas.formatTime(LevelTable.LEVELS[0][2].timeLimit) +
                    " Dasz radę?"
        };
        break;
            case 6:
        pages = new String[] {
            "Muszę Cię jeszcze bardziej zmobilizować, bo nie mamy zbyt wiele czasu na zebranie wszystkich kamieni.",
            "Im szybciej będziesz ustawiał kamienie tym więcej punktów będziesz zdobywał.",
            "Aktualny mnożnik punktów znajduje się pode mną po prawej stronie. Do dzieła!"
        };
        break;
            case 7:
        pages = new String[] {
            "\"Usuń zadaną ilość kamieni\"? O co w tym zadaniu chodzi?",
            "Dobra, szybki telefon do znajomego i już wiem! Musisz zniszczyć tyle diamentów danego koloru ile " +
                    "jest na liczniku na dole. Prościzna!"
        };
        break;
            case 8:
        pages = new String[] {
            "Robi się coraz trudniej. Na szczęście zdobyłem bombę! By jej użyć naciśnij \"0\", a następnie \"FIRE\"",
            "Poczekaj! Bombę musisz naładować - zniszcz tyle czerwonych diamentów ile wskazuje pasek pod ikoną. Spróbujmy..."
        };
        // Only the cases that assign these arrays set them. Every other case leaves whatever
        // values the fields already hold.
        noIconPages=new boolean[] {true, false};
        break;
            case 9:
        pages = new String[] {
            "Bomba naładowana. Wybierz gdzie ją odpalić przy pomocy strzałek. Zatwierdź \"FIRE\"",
            "Wielkie kabum! To mi się podoba! Aby znowu skorzystać z bomby musisz ją znowu naładować."
        };
        noIconPages=new boolean[] {true, false};
        // This flag array has one entry per page, two here.
        noArrowPages=new boolean[] {false, true};
        break;
            case 10:
        pages = new String[] {
            "Tego się obawiałem. Podrzucili nam czaszkę. Nie możemy tworzyć wybuchów wokół niej ani jej dytykać!",
            "Możemy ją jedynie zsunąć na sam dół, rozwalić wybuchem lub zniszczyć jednym z dopalaczy. Za pozbycie " +
                    "się czaszki dostaniemy 1000 pkt."
        };
        break;
            case 11:
        // Texts.specialNames is indexed directly with 2, 0, 5 and 4 in this and later cases, so
        // that array must hold at least six names.
        pages = new String[] {
            "Mam nowy dopalacz! Nazywa się trochę głupio:  \"" + Texts.specialNames[2] + "\". To stąd, że usuwa losowe kamienie na planszy.",
            "Niestety w plecaku mam miejsce tylko na jeden dopalacz. Musisz wybrać, który bierzemy.",
            "Przy pomocy strzałek wybierz dopalacz, a następnie naciśnij \"FIRE\", aby dodać go do plecaka.",
            "Jeżeli chcesz usunąć go z plecaka, to naciśnij \"Fire\" jeszcze raz. Widzisz? Aaaa... Zasłaniam Ci. Już uciekam..."
        };
        // Four flags each, matching the four pages of this case.
        noIconPages=new boolean[] {false, false, true, false};
        noArrowPages=new boolean[] {false, false, false, true};
        break;
            case 12:
        pages = new String[] {
            "Hmm... Cześć diamentów zamarzła. Spróbujmy zniszczyć sąsiedni diament. Może się odmrożą."
        };
        break;
            case 13:
        pages = new String[] {
            "Jesteśmy w górach, dlatego sporo tu kamieni. Nie da rady ich ruszyć. Najlepiej niech same spadną na sam dół."
        };
        break;
            case 14:
        pages = new String[] {
            "Kupiłem nowy plecak. Mamy dodatkowe miejsce na dopalacze! Nie dziękuj..."
        };
        break;
            case 15:
        pages = new String[] {
            "Prawie cały bursztyn jest nasz! Jeszcze tylko jeden kawałek. Trochę dziwna plansza, bo ma nieregularne " +
                    "kształty, ale dasz radę!"
        };
        break;
            case 16:
        pages = new String[] {
            "Hurra! To działa. Pierwszy kamień jest na swoim miejscu. Lecimy dalej! Teraz czas na Azję!"
        };
        break;
            case 17:
        pages = new String[] {
            "Uważaj! Na tej planszy nie możesz zrobić błędu podczas zmiany kamieni, bo będziemy w głębokiej... dziurze!"
        };
        break;
            case 18:
        pages = new String[] {
            "Kolejna paczka dotarła, tym razem dostaliśmy dopalacz \"" + Texts.specialNames[0] + "\"",
            "Przy jego pomocy możemy rozwalić wszystkie diamenty danego rodzaju na planszy."
        };
        break;
            case 19:
        pages = new String[] {
            "No i pięknie. Dwa kamienie już mamy! Teraz czas zdobyć diament! Gdzie? Oczywiście w Afryce!"
        };
        break;
            // The bonus time shown is formatTime(60000), a fixed value not read from level data.
            case 20:
        pages = new String[] {
            "Kolejny nowy dopalacz to: \"" + Texts.specialNames[5] + "\". Użyj go, a dostaniesz " +
                    "dodatkowo " + BoardGameCanvas.formatTime(60000) + " czasu."
        };
        break;
            case 21:
        pages = new String[] {
            "Kolejny plecak zakupiony. Mamy dodatkowe miejsce na dopalacze!"
        };
        break;
            case 22:
        pages = new String[] {
            "Kilka kamieni zaplątało się w liany. Postaraj się stworzyć kilka wybuchów wokół nich - może pękną ;)"
        };
        break;
            case 23:
        pages = new String[] {
            "Gorąco w tej Afryce, prawda? No to w następną misję zabierz ze sobą coś ciepłego, bo lecimy na Antarktydę..."
        };
        break;
            case 24:
        pages = new String[] {
            "I kolejny dopalacz dostępny: \"" + Texts.specialNames[4] + "\". Używaj go ostrożnie, ma bardzo dużą moc!"
        };
        break;
            case 25:
        pages = new String[] {
            "Cholerni Eskimosi zostawili na nas przeszkody w postaci murków. Możemy je rozwalić jedynie przy pomocy eksplozji."
        };
        break;
            case 26:
        pages = new String[] {
            "Ups... W jednej z powstałych szczelin siedział jakiś wirus i zaraził jeden z kamieni.",
            "Wirus powoli będzie się rozprzestrzeniał na kolejne kamienie. Tylko wybuch w jego okolicy go zatrzyma!"
        };
        break;
            case 27:
        pages = new String[] {
            "Kolejny plecak zakupiony. Mamy dodatkowe miejsce na dopalacze!"
        };
        break;
            case 28:
        pages = new String[] {
            "Szmaragd jest nasz! Jeszcze tylko dwa kamienie i droga do Atlantydy stanie otworem!"
        };
        break;
            case 29:
        pages = new String[] {
            "Nareszcze! Mamy dostęp do wszystkich dopalaczy. Teraz odnajdziemy pozostałe kamienie w mgnieniu oka ;)"
        };
        break;
            case 30:
        pages = new String[] {
            "Jesteśmy już tak blisko... Jeszcze tylko jedna część Aleksandrytu i będziemy mieli wszystkie kamienie"
        };
        break;
            case 31:
        pages = new String[] {
            "Nareszcie! Czekałem na ten moment od dawna. W końcu Atlantyda będzie nasza!",
            "Jesteś gotowy?! Atlantydo pokaż się..."
        };
        break;
            // This is the last case. It sets only pages, so the flag arrays keep their earlier
            // values.
            case 32:
        pages = new String[] {
            "Hurra! Atlantyda zdobyta. Będziemy bogaci!!!",
            "Oczywiście połowa łupu jest Twoja. Bez Ciebie nie dałbym rady :)"
        };
        break;
        }
    }
}
