/*
 * Drives a start screen with a list of steps the user moves through by key presses, plus a chain
 * of modal dialogs for the licence agreement, service reminders sent by SMS, a version check over
 * HTTP and sending the app to another phone by SMS. The constructor queues the first dialog, and
 * paintContent runs a small state machine that shows it once the screen is active. onKey and
 * executeStep move through and run the steps. Dialog answers arrive in onDialogAnswered, while the
 * results of the SMS, HTTP and text-box actions it starts come back through onSmsSent, onData and
 * onCommand. These handlers share mode, which records the flow a pending result belongs to, and
 * pendingAlert, the dialog to show next; DEFAULT_OVERLAY in pendingAlert means an action has taken
 * over and the overlay must be left alone.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * Base screen with a step menu and the startup dialogs: licence agreement,
 * service reminders, update check and sending the application as a gift.
 * Steps are run via {@link #executeStep()}.
 */
public abstract class StartupFlow extends BaseScreen {
    /**
     * The owner's engine cast to ContentMidlet; it holds the flags, slot and reminder times that
     * every flow here reads and updates.
     */
    private final ContentMidlet appState;
    /** Step codes; {@link #executeStep()} dispatches on these. */
    public final int[] steps;
    /**
     * Selected entry of steps; -1 means none, which onKey handles by jumping straight to the first
     * or last step.
     */
    public int stepIndex;
    /** Index of the step last run by {@link #executeStep()}. */
    public int currentStep;
    /** Step index to move to once the transition finishes; {@code -1} when none. */
    private int pendingStep = -1;
    /**
     * Flow that a pending SMS, HTTP or text-box result belongs to: 1 and 2 agreement, 3 and 4
     * service reminder, 5 and 6 version check, 7 gift, 0 none. In the first three pairs the lower
     * value comes from startup (constructor or chooseRenewalAlert) and the higher from the menu,
     * which decides where showMainMenu and showUpdateMenu return.
     */
    private int mode;
    /**
     * Dialog shown now or to be shown next; NO_OVERLAY when none, and DEFAULT_OVERLAY only briefly
     * inside a handler, meaning leave the overlay untouched.
     */
    public ChoiceDialog pendingAlert;
    /**
     * Dialog picked by the constructor, handed over by paintContent in state 2 once the screen is
     * active, then set to null.
     */
    private ChoiceDialog savedAlert;
    /**
     * State of the paintContent machine; 2 is the idle state and the only one in which onKey
     * reacts.
     */
    private int state;
    /**
     * elapsed value a waiting state compares against; each wait stores the current elapsed, so it
     * ends at once.
     */
    private long deadline;
    /**
     * Downloaded agreement text, cached after the first successful fetch so it is not requested
     * again.
     */
    private String agreementText;
    /**
     * Labels of the agreement dialog buttons, parallel to buttonActions.
     */
    private String[] agreementButtons;
    /**
     * Action each agreement button position triggers in onDialogAnswered: 0 accept, 1 show terms,
     * 2 exit, 3 accept from the single OK button.
     */
    private int[] buttonActions;
    /**
     * Menu labels, parallel to menuCodes; both are rebuilt by each createMenu call.
     */
    private String[] menuLabels;
    /**
     * Action code for each menu position, read by onDialogAnswered to turn the selected index into
     * an action.
     */
    private int[] menuCodes;
    /**
     * Parts of the version-check reply, parsed in onData from a url#code#phone body and reused by
     * later update dialogs.
     */
    private String updateUrl;
    private String updatePhone;
    private String updateCode;
    /**
     * Last number typed for the gift, prefilled when the text box is reopened; starts empty.
     */
    private String giftPhone;
    /**
     * Private marker posted with event 17; onRefresh compares it by identity, so only this
     * screen's own post starts the game.
     */
    private static final Object startToken = new Object();

    /**
     * Only while appState.active is still false may the licence agreement be queued, and only if
     * loaded is false. The buttons follow storeExists: a single OK mapped to action 3, or accept,
     * terms and exit mapped to actions 0, 1 and 2. If savedAlert still equals NO_OVERLAY
     * afterwards, a reminder or update prompt is picked instead. Nothing is shown here;
     * paintContent hands the dialog over in state 2.
     */
    public StartupFlow(final GameScreen ui, final int[] steps) {
        super(ui, ui.screenWidth, ui.screenHeight);
        this.giftPhone = "";
        this.appState = (ContentMidlet) this.owner.engine;
        this.steps = steps;
        this.stepIndex = 0;
        this.state = 0;
        if (!((ContentMidlet) this.appState).active) {
            ((ContentMidlet) this.appState).active = true;
            if (!this.appState.loaded) {
                if (this.appState.storeExists) {
                    this.agreementButtons = new String[]{"OK"};
                    this.buttonActions = new int[]{3};
                }
                else {
                    this.agreementButtons = new String[]{"Akceptuję", "Regulamin", "Wyjście"};
                    this.buttonActions = new int[]{0, 1, 2};
                }
                this.savedAlert = this.createAlert(1);
                this.mode = 1;
            }
        }
        if (this.savedAlert == GameScreen.NO_OVERLAY) {
            this.savedAlert = this.chooseRenewalAlert();
        }
        // DEFAULT_OVERLAY is only a signal for the handlers and must not be displayed, so it is
        // stored as no dialog.
        if (this.savedAlert == GameScreen.DEFAULT_OVERLAY) {
            this.savedAlert = GameScreen.NO_OVERLAY;
        }
    }

    /**
     * Picks the prompt that follows the agreement. A due service reminder comes first: with a slot
     * and the current time past reminderTime it sets mode 3 and returns the yes/no dialog of kind
     * 6. Otherwise, once expiryTime is not later than now, it sets mode 5 and returns the update
     * prompt of kind 7. If neither applies, mode is left unchanged and NO_OVERLAY is returned.
     */
    private ChoiceDialog chooseRenewalAlert()
    {
        final ContentMidlet appState;
        int n;
        if ((appState = this.appState).hasSlot() && ContentMidlet.currentTime() > appState.reminderTime) {
            n = 1;
        }
        else {
            n = 0;
        }
        if (n != 0) {
            this.mode = 3;
            return this.createAlert(6);
        }
        if ((n = (this.appState.expiryTime > ContentMidlet.currentTime() ? 1 : 0)) == 0) {
            this.mode = 5;
            return this.createAlert(7);
        }
        return GameScreen.NO_OVERLAY;
    }

    /** Run the {@link #steps} entry at the current {@link #stepIndex}. */
    public void executeStep() {
        // currentStep keeps the step that was run, because paintContent in state 6 later
        // dispatches on steps[currentStep], after stepIndex may have moved; step codes outside 0
        // to 4 do nothing.
        this.currentStep = this.stepIndex;
        switch (this.steps[this.stepIndex]) {
            // Step 0 jumps straight to state 6, so the next paintContent posts event 17 with
            // startToken, the object onRefresh answers by calling startGame.
            case 0: {
                state = 6;
                break;
            }
            case 1: {
                // Preselects code 0 when a slot exists and code 1 otherwise; either way that is
                // the first entry, since createMenu puts Serwisy first only when a slot exists.
                this.owner.setOverlay(this.pendingAlert = this.createMenu(this.appState.hasSlot() ? 0 : 1));
                break;
            }
            case 2: {
                // Mode 7 must be set before the gift dialog, so the later text-box command goes
                // through onCommand and the SMS result through onSmsSent.
                this.mode = 7;
                this.owner.setOverlay(this.pendingAlert = this.createAlert(14));
                break;
            }
            case 3: {
                this.exitApplication();
                break;
            }
            case 4: {
                // Kind 5 close confirmation; picking index 1 (Tak) sets state 6 in
                // onDialogAnswered, and paintContent then posts event 10 because
                // steps[currentStep] is 4.
                this.owner.setOverlay(this.pendingAlert = ChoiceDialog.createTextDialogWithType(this.owner, 5, "Zamknąć aplikację?", new String[]{"Nie!", "Tak"}));
                break;
            }
        }
    }

    public abstract void startGame();

    /**
     * Returns true only for startToken, the object paintContent posts with event 17 for step 0;
     * anything else goes to the base class.
     */
    public final boolean onRefresh(final Object o) {
        if (o == StartupFlow.startToken) {
            this.startGame();
            return true;
        }
        return super.onRefresh(o);
    }

    /**
     * Handles commands from the phone-number text box; only mode 7 acts on them. In any other mode
     * pendingAlert is unchanged and, if it is a dialog, it is passed to setOverlay again.
     */
    public final void onCommand(final Command command) {
        // visible records whether a dialog was up before handling, so a result of NO_OVERLAY still
        // calls setOverlay to clear it, while nothing is called when no dialog was up and none is
        // due.
        boolean visible = this.pendingAlert != GameScreen.NO_OVERLAY;
        switch (this.mode) {
            case 7: {
                this.owner.show();
                if (command == this.owner.command) {
                    // Trimmed so spaces around the typed number do not make isPhoneNumber fail.
                    this.giftPhone = this.owner.textBox.getString().trim();
                    if (ContentMidlet.isPhoneNumber(this.giftPhone)) {
                        // A number without a leading '+' gets +48 in front, as the error text
                        // suggests: 600100200 becomes +48600100200.
                        if (this.giftPhone.charAt(0) != '+') {
                            this.giftPhone = "+48" + this.giftPhone;
                        }
                        // The recipient is computed from the decode constants of ContentMidlet and
                        // the message body carries the gift number; the outcome arrives in
                        // onSmsSent while mode is still 7.
                        this.appState.startSmsSend("Wysyłam prezent...", String.valueOf((730838369 - ContentMidlet.decodeOffset) / ContentMidlet.decodeDivisor), this.giftPhone + ":J2MEORDER#WYSPA#WYSPA" + this.appState.dotSuffix, "Nie udało się, spróbować jeszcze raz?");
                        // The send is under way, so the overlay is left as it is.
                        this.pendingAlert = GameScreen.DEFAULT_OVERLAY;
                        break;
                    }
                    // Kind 15 reports a bad number; answering it reopens the text box with the
                    // rejected number prefilled, through onDialogAnswered.
                    this.pendingAlert = ChoiceDialog.createTextDialogWithType(this.owner, 15, "Podaj poprawny, 9-cio cyfrowy, numer telefonu (ewentualnie poprzedzony +48)", ChoiceDialog.okButtons);
                    break;
                }
                else {
                    // Any command other than owner.command ends the gift flow and leaves the
                    // overlay untouched.
                    this.mode = 0;
                    this.pendingAlert = GameScreen.DEFAULT_OVERLAY;
                    break;
                }
            }
        }
        if (this.pendingAlert == GameScreen.DEFAULT_OVERLAY) {
            this.pendingAlert = GameScreen.NO_OVERLAY;
            return;
        }
        if (this.pendingAlert != GameScreen.NO_OVERLAY || visible) {
            this.owner.setOverlay(this.pendingAlert);
        }
    }

    public void exitApplication() {
        this.appState.showScreen(4);
    }

    /**
     * Builds the dialog for a kind; the parameter shadows the mode field and is passed on as the
     * dialog kind that onDialogAnswered switches on. Unknown kinds yield NO_OVERLAY.
     */
    private ChoiceDialog createAlert(final int mode) {
		switch (mode) {
			case 1: {
				// Kind 1 uses agreementButtons, so the constructor must have set them first; the
				// closing paragraph is chosen by storeExists to match that button set.
				return ChoiceDialog.createTextDialogWithType(owner, mode, new StringBuffer()
						.append("Jedna z najlepszych gier dekady powraca w niesamowitej fabularnej odsłonie! Dzięki Twojej " +
								"wyjątkowej zdolności do wyłuskiwania drogich kamieni masz okazję uczestniczyć w ściśle tajnej ekspedycji. " +
								"Wraz z archeologiem Archi przemierzysz cały świat w poszukiwaniu fragmentów mapy wskazującej drogę do... " +
								"zaginionej Atlantydy. Wielka przygoda czeka na Ciebie!\n\nPodczas prac wykopaliskowych w okolicach Gizy znany " +
								"architekt o imieniu Archi odnalazł tajemniczą rycinę w skale, która okazała się być... mapą prowadzącą do zaginionej " +
								"Atlantydy! To mityczna kraina zbudowana podobnież cała ze ZŁOTA, która zatonęła gdzieś na morzu Śródziemnym. " +
								"Kto ją odnajdzie, nie będzie musiał martwić się już nigdy o stan swojej kasy. Nic dziwnego, że gdy słuchy o odkryciu " +
								"dotarły do ministra finansów, zechciał on wybrać się na zatopioną wyspę. Niestety mapa jest niekompletna. W wyniku " +
								"skomplikowanych badań udało się ustalić lokalizacje brakujących kawałków - to muzea i galerie narodowe na całym świecie. " +
								"Archi zostaje wysłany by skompletować mapę i potrzebuje kogoś dysponującego masą wolnego czasu do zmarnowania. " +
								"Czy to przypadek, że wybrał właśnie TWÓJ numer telefonu?\n\nNawigacja: Używaj joysticka i klawiszy funkcyjnych by poruszać się po aplikacji. " +
								"Zatwierdzaj wybór naciskając joystick (tzw. fire). Możesz też używać klawiszy 2,8,4,6 oraz 5 jako odpowiednio góra,dół," +
								"lewo,prawo i fire. Zamiast klawiszy funkcyjnych możesz używać klawiszy 1 i 3.\n\n" +
								"Aplikacja umożliwia bezpłatną grę!\n\nDodatkowe i nieobowiązkowe opcje są płatne.\nKoszt wysłania wiadomości na skrócony numer specjalny to: " +
								"na numer 8064 - 0,00zł, na numer 2800 - jak za zwykły SMS, na numer 7228 - 2,46zł, na numer 7428 - 4,92zł, na numer 7928 - 11,07zł.\n\n" +
								"Dodatkowe płatne opcje\nRegeneracja dopalacza - 7228. Dodatkowe miejsce na dopalacz, Uaktywnienie dopalacza, Dodatkowy czas, Wyleczenie diamentów" +
								" - 7428. Odblokowanie przycisku \"HINT\", Przetasowanie planszy przy braku ruchu, Usunięcie czaszki, Ominięcie zadań, Zapis stanu gry na " +
								"każdej planszy, Zsunięcie finalnej części kamienia na sam dół - 7928.\n\nDodatkowe opcje płatne stanowią usługę telekomunikacyjną o podwyższonej opłacie, o charakterze jednorazowym, o której mowa w art. 64 ustawy z dnia  16 lipca 2004 r. Prawo telekomunikacyjne (Dz.U. Nr 171, poz. 1800; dalej ustawa telekomunikacyjna), o natychmiastowym świadczeniu, realizowaną niezwłocznie na żądanie abonenta, zgodnie z art. 64 ust. 8 w zw. z art. 56 ust. 2 prawa telekomunikacyjnego. Wysłanie SMSa pod numer usługi skutkuje natychmiastowym udostępnieniem dodatkowej, nieobowiązkowej opcji płatnej oraz naliczeniem przez operatora telekomunikacyjnego opłaty dodatkowej w zależności od numeru, wynikającej z umowy o świadczenie usług telekomunikacyjnych, na co abonent wyraża zgodę. Ze względu na charakter usługi telekomunikacyjnej o podwyższonej opłacie, udostępnienie zamówienia następuje w okolicznościach, w których nie przysługuje prawo odstąpienia od umowy, czyli po wykonaniu usługi nie można jej zwrócić i żądać zwrotu kosztów.\n\nSample Studio Ltd z siedzibą w Londynie, ul. Sample Street 1, Sample Town, United Kingdom AB1 2CD. Kontakt: adres korespondencyjny Skrytka Pocztowa 0000, ul. Przykładowa 1, 00-000 Warszawa, e-mail: info@studio.example, telefon (00) 000 00 00.")
						.append("\n\nWersja gry 2.3\n\n")
						.append(this.appState.storeExists ? "Naciśnięcie przycisku  'OK'  oznacza zaakceptowanie umowy licencyjnej i zgodę na warunki świadczenia usług, oraz spowoduje uruchomienie aplikacji. " +
								"W celu cofnięcia uprzednio wyrażonej zgody na warunki zawarte w umowie licencyjnej, należy odinstalować aplikację. " +
								"Treść umowy licencyjnej jest dostępna w głównym menu, pod pozycją 'info' w dziale 'regulamin'." :
								"Naciśnięcie przycisku 'Akceptuję' oznacza zaakceptowanie umowy licencyjnej i zgodę na warunki " +
										"świadczenia usług, oraz spowoduje uruchomienie aplikacji.\n\nPrzeczytaj umowę licencyjną "
										+ "naciskając 'Regulamin' (naciśnij lewo/prawo by zmienić wybór). Umowa " +
										"licencyjna jest też dostępna na stronie internetowej http://apps.provider.example/DiamentyAtlantydy/regulamin.txt")
						.append("\n\nPodmiot zapewniający techniczną realizację usługi: Sample Provider S.A. ul. Przykładowa 2, 00-000 Warszawa; contact@provider.example lub 00 000 00 00\n\n")
						.toString(), this.agreementButtons);
			}
			case 2: {
				// Shows agreementText, which onData stores before asking for this kind and
				// downloadAgreement checks before using it.
				return ChoiceDialog.createTextDialogWithType(this.owner, mode, this.agreementText, ChoiceDialog.okButtons);
			}
			case 6: {
				// Text comes from buildPrizeText for the current slot; a yes answer in
				// onDialogAnswered sends the SMS for that same slot.
				final int currentSlot = this.appState.currentSlot;
				return ChoiceDialog.createTextDialogWithType(this.owner, 6, ContentMidlet.buildPrizeText(currentSlot), ChoiceDialog.yesNoButtons);
			}
			case 7: {
				return ChoiceDialog.createTextDialogWithType(this.owner, mode, "Sprawdź czy jest już dostępna nowa wersja.\n\nMusisz się zgodzić na połączenie z Internetem i chwilkę poczekać", new String[]{"Sprawdź teraz", "Innym razem"});
			}
			case 8: {
				return ChoiceDialog.createTextDialogWithType(this.owner, 8, "Nie udało się sprawdzić. Pamiętaj, że musisz mieć skonfigurowany Internet i pozwolić na połączenie!", ChoiceDialog.okButtons);
			}
			case 12: {
				// Kind 12 offers the download page; onDialogAnswered opens updateUrl on OK.
				return ChoiceDialog.createTextDialogWithType(this.owner, 12, "A może połączyć się z stroną na której można pobrać za darmo nową wersję?", ChoiceDialog.okLaterButtons);
			}
			case 14: {
				return ChoiceDialog.createTextDialogWithType(this.owner, 14, "Wyślij aplikację w prezencie!\n\nPodaj numer telefonu i sprezentuj naszą aplikację całkowicie za darmo!", ChoiceDialog.okLaterButtons);
			}
		}
        return GameScreen.NO_OVERLAY;
    }

    /**
     * Builds the menu as two parallel lists, labels and action codes, kept in menuLabels and
     * menuCodes so an answer can be mapped back to a code. selected is a code, not an index.
     * Without a slot the codes are 1, 2, 3, 5, 4, so selected 5 becomes index 3; with a slot
     * Serwisy (code 0) comes first and it becomes index 4. A code not in the list, such as 0
     * without a slot, falls back to index 0.
     */
    private ChoiceDialog createMenu(final int selected) {
        final Vector labels = new Vector(9);
        final Vector codes = new Vector(9);
        // Serwisy is offered only when the app has a slot, and always at position 0.
        if (this.appState.hasSlot()) {
            labels.insertElementAt("Serwisy", 0);
            codes.insertElementAt(new Integer(0), 0);
        }
        labels.addElement("Prezent");
        codes.addElement(new Integer(1));
        labels.addElement("Super gry!");
        codes.addElement(new Integer(2));
        labels.addElement("Zamknij");
        codes.addElement(new Integer(3));
        // Codes do not follow list order: Nowa wersja (5) comes before Regulamin (4), so positions
        // and codes must not be mixed up.
        labels.addElement("Nowa wersja");
        codes.addElement(new Integer(5));
        labels.addElement("Regulamin");
        codes.addElement(new Integer(4));
        this.menuLabels = new String[labels.size()];
        this.menuCodes = new int[this.menuLabels.length];
        for (int i = 0; i < this.menuLabels.length; ++i) {
            this.menuLabels[i] = (String) labels.elementAt(i);
            this.menuCodes[i] = ((Integer) codes.elementAt(i)).intValue();
        }
        int selectedIndex = -1;
        for (int j = 0; j < this.menuCodes.length; ++j) {
            if (this.menuCodes[j] == selected) {
                selectedIndex = j;
                break;
            }
        }
        if (selectedIndex == -1 && this.menuCodes.length > 0) {
            selectedIndex = 0;
        }
        return ChoiceDialog.createWithButtons(this.owner, "Jedna z najlepszych gier dekady powraca w niesamowitej fabularnej odsłonie! Dzięki Twojej wyjątkowej zdolności do wyłuskiwania drogich kamieni masz okazję uczestniczyć w ściśle tajnej ekspedycji. Wraz z archeologiem Archi przemierzysz cały świat w poszukiwaniu fragmentów mapy wskazującej drogę do... zaginionej Atlantydy. Wielka przygoda czeka na Ciebie!\n\nPodczas prac wykopaliskowych w okolicach Gizy znany architekt o imieniu Archi odnalazł tajemniczą rycinę w skale, która okazała się być... mapą prowadzącą do zaginionej Atlantydy! To mityczna kraina zbudowana podobnież cała ze ZŁOTA, która zatonęła gdzieś na morzu Śródziemnym. Kto ją odnajdzie, nie będzie musiał martwić się już nigdy o stan swojej kasy. Nic dziwnego, że gdy słuchy o odkryciu dotarły do ministra finansów, zechciał on wybrać się na zatopioną wyspę. Niestety mapa jest niekompletna. W wyniku skomplikowanych badań udało się ustalić lokalizacje brakujących kawałków - to muzea i galerie narodowe na całym świecie. Archi zostaje wysłany by skompletować mapę i potrzebuje kogoś dysponującego masą wolnego czasu do zmarnowania. Czy to przypadek, że wybrał właśnie TWÓJ numer telefonu?\n\nNawigacja: Używaj joysticka i klawiszy funkcyjnych by poruszać się po aplikacji. Zatwierdzaj wybór naciskając joystick (tzw. fire). Możesz też używać klawiszy 2,8,4,6 oraz 5 jako odpowiednio góra,dół,lewo,prawo i fire. Zamiast klawiszy funkcyjnych możesz używać klawiszy 1 i 3.\n\nAplikacja umożliwia bezpłatną grę!\n\nDodatkowe i nieobowiązkowe opcje są płatne.\nKoszt wysłania wiadomości na skrócony numer specjalny to: na numer 8064 - 0,00zł, na numer 2800 - jak za zwykły SMS, na numer 7228 - 2,46zł, na numer 7428 - 4,92zł, na numer 7928 - 11,07zł.\n\nDodatkowe płatne opcje\nRegeneracja dopalacza - 7228. Dodatkowe miejsce na dopalacz, Uaktywnienie dopalacza, Dodatkowy czas, Wyleczenie diamentów - 7428. Odblokowanie przycisku \"HINT\", Przetasowanie planszy przy braku ruchu, Usunięcie czaszki, Ominięcie zadań, Zapis stanu gry na każdej planszy, Zsunięcie finalnej części kamienia na sam dół - 7928.\n\nDodatkowe opcje płatne stanowią usługę telekomunikacyjną o podwyższonej opłacie, o charakterze jednorazowym, o której mowa w art. 64 ustawy z dnia  16 lipca 2004 r. Prawo telekomunikacyjne (Dz.U. Nr 171, poz. 1800; dalej ustawa telekomunikacyjna), o natychmiastowym świadczeniu, realizowaną niezwłocznie na żądanie abonenta, zgodnie z art. 64 ust. 8 w zw. z art. 56 ust. 2 prawa telekomunikacyjnego. Wysłanie SMSa pod numer usługi skutkuje natychmiastowym udostępnieniem dodatkowej, nieobowiązkowej opcji płatnej oraz naliczeniem przez operatora telekomunikacyjnego opłaty dodatkowej w zależności od numeru, wynikającej z umowy o świadczenie usług telekomunikacyjnych, na co abonent wyraża zgodę. Ze względu na charakter usługi telekomunikacyjnej o podwyższonej opłacie, udostępnienie zamówienia następuje w okolicznościach, w których nie przysługuje prawo odstąpienia od umowy, czyli po wykonaniu usługi nie można jej zwrócić i żądać zwrotu kosztów.\n\nSample Studio Ltd z siedzibą w Londynie, ul. Sample Street 1, Sample Town, United Kingdom AB1 2CD. Kontakt: adres korespondencyjny Skrytka Pocztowa 0000, ul. Przykładowa 1, 00-000 Warszawa, e-mail: info@studio.example, telefon (00) 000 00 00.\n\nWersja gry 2.3", this.menuLabels, (selectedIndex != -1) ? selectedIndex : 0);
    }

    /**
     * Receives the result of an SMS started here (b is true on success) and picks the follow-up
     * dialog by mode; as in onCommand, visible makes sure a shown dialog is cleared when nothing
     * follows.
     */
    public final void onSmsSent(final boolean b) {
        boolean visible = this.pendingAlert != GameScreen.NO_OVERLAY;
        switch (this.mode) {
            case 3:
            case 4: {
                // Mode 3 or 4: the reminder SMS. On success the sent time is stored for the slot
                // just used before advanceSlot moves on, and the next reminder is due 604800000 ms
                // later, 7 × 24 × 3600 × 1000, one week.
                if (b) {
                    final var appState = this.appState;
                    final var currentTimeMillis = ContentMidlet.currentTime();
                    appState.lastSentTimes[appState.currentSlot] = currentTimeMillis;
                    appState.advanceSlot();
                    appState.reminderTime = currentTimeMillis + 604800000L;
                    // If persistState(false) returns false no dialog follows; otherwise
                    // showMainMenu returns to chooseRenewalAlert for mode 3 or to the menu for
                    // mode 4.
                    this.pendingAlert = (appState.persistState(false) ? this.showMainMenu() : GameScreen.DEFAULT_OVERLAY);
                    break;
                }
                // A failed send goes through renewReminder, whose result decides whether
                // showMainMenu follows.
                this.pendingAlert = (this.appState.renewReminder() ? this.showMainMenu() : GameScreen.DEFAULT_OVERLAY);
                break;
            }
            case 5:
            case 6: {
                if (b) {
                    // Mode 5 or 6: the SMS ordering a new version. Success is confirmed by kind 11
                    // only if activateLicense(2) returns true; failure offers the download page
                    // through kind 12.
                    this.pendingAlert = (this.appState.activateLicense(2) ? ChoiceDialog.createTextDialogWithType(this.owner, 11, "Udało się, niedługo otrzymasz wiadomość (zakładkę WAP Push) z linkiem do nowej wersji.\n\nUWAGA: pamiętaj by przy instalacji wybrać by zachowano dane! Inaczej przepadnie Twoja zapisana gra...", ChoiceDialog.okButtons) : GameScreen.DEFAULT_OVERLAY);
                    break;
                }
                this.pendingAlert = this.createAlert(12);
                break;
            }
            case 7: {
                // Mode 7: kind 16 reports the gift result, and answering it resets mode to 0.
                this.pendingAlert = ChoiceDialog.createTextDialogWithType(this.owner, 16, b ? "Udało się! Link do aplikacji zostanie niebawem dostarczony" : "Nie udało się wysłać prezentu :(", ChoiceDialog.okButtons);
                break;
            }
            default: {
                this.pendingAlert = GameScreen.NO_OVERLAY;
                break;
            }
        }
        if (this.pendingAlert == GameScreen.DEFAULT_OVERLAY) {
            this.pendingAlert = GameScreen.NO_OVERLAY;
            return;
        }
        if (this.pendingAlert != GameScreen.NO_OVERLAY || visible) {
            this.owner.setOverlay(this.pendingAlert);
        }
    }

    /**
     * Receives HTTP response bodies for the agreement (modes 1 and 2) and for the version check
     * (modes 5 and 6). In the version check null and empty differ: null takes the failure path
     * with activateLicense(0) and kind 8, while an empty body means there is no newer version
     * (activateLicense(1), kind 9).
     */
    public final void onData(final byte[] array) {
        boolean visible = this.pendingAlert != GameScreen.NO_OVERLAY;
        switch (this.mode) {
            case 1:
            case 2: {
                // For the agreement both null and empty count as failure, reported by kind 3;
                // otherwise the text is decoded as UTF-8 and cached, so downloadAgreement will not
                // fetch it again.
                if (array != null && array.length != 0) {
                    this.agreementText = ContentMidlet.bytesToUtf8(array);
                    this.pendingAlert = this.createAlert(2);
                    break;
                }
                this.pendingAlert = ChoiceDialog.createTextDialogWithType(this.owner, 3, "Nie udało się pobrać umowy licencyjnej spod adresu http://apps.provider.example/DiamentyAtlantydy/regulamin.txt", ChoiceDialog.okButtons);
                break;
            }
            case 5:
            case 6: {
                if (array == null) {
                    this.pendingAlert = (this.appState.activateLicense(0) ? this.createAlert(8) : GameScreen.DEFAULT_OVERLAY);
                    break;
                }
                if (array.length == 0) {
                    this.pendingAlert = (this.appState.activateLicense(1) ? ChoiceDialog.createTextDialogWithType(this.owner, 9, "Masz najnowszą wersję", ChoiceDialog.okButtons) : GameScreen.DEFAULT_OVERLAY);
                    break;
                }
                // A non-empty body is split on '#' (char 35) as url#code#phone: "U#C#P" gives
                // updateUrl U, updateCode C and updatePhone P, and anything after a second '#'
                // stays in updatePhone. Unlike the agreement, these bytes are decoded with the
                // platform default charset.
                final var s = new String(array);
                final var indexOf = s.indexOf(35);
                // A body without any '#' is treated like a failed request.
                if (indexOf < 0) {
                    this.pendingAlert = (this.appState.activateLicense(0) ? this.createAlert(8) : GameScreen.DEFAULT_OVERLAY);
                    break;
                }
                this.updateUrl = s.substring(0, indexOf);
                final var substring = s.substring(indexOf + 1);
                final var indexOf2 = substring.indexOf(35);
                // A body with only one '#' is likewise treated as a failure, even though updateUrl
                // has already been overwritten.
                if (indexOf2 < 0) {
                    this.pendingAlert = (this.appState.activateLicense(0) ? this.createAlert(8) : GameScreen.DEFAULT_OVERLAY);
                    break;
                }
                this.updateCode = substring.substring(0, indexOf2);
                this.updatePhone = substring.substring(indexOf2 + 1, substring.length());
                // Kind 10 offers the order SMS; updatePhone and updateCode set above are reused by
                // the answers to kinds 10, 12 and 13.
                this.pendingAlert = ChoiceDialog.createTextDialogWithType(this.owner, 10, "Nowa wersja jest już dostępna! Naciśnij OK by wysłać darmowego SMSa i otrzymać nową wersję (SMS na numer " + this.updatePhone + " o treści " + this.updateCode + " koszt 0,00zł).\n\nUWAGA: pamiętaj by przy instalacji wybrać by zachowano dane! Inaczej przepadnie Twoja zapisana gra...", ChoiceDialog.okLaterButtons);
                break;
            }
            default: {
                this.pendingAlert = GameScreen.NO_OVERLAY;
                break;
            }
        }
        if (this.pendingAlert == GameScreen.DEFAULT_OVERLAY) {
            this.pendingAlert = GameScreen.NO_OVERLAY;
            return;
        }
        if (this.pendingAlert != GameScreen.NO_OVERLAY || visible) {
            this.owner.setOverlay(this.pendingAlert);
        }
    }

    /**
     * Shows the agreement, fetching it over HTTP only the first time. While the request runs it
     * returns DEFAULT_OVERLAY so the caller leaves the overlay alone, and onData shows the text
     * when it arrives, provided mode is 1 or 2.
     */
    private ChoiceDialog downloadAgreement() {
        if (this.agreementText == null) {
            this.appState.startHttpRequest("Pobieram umowę licencyjną, momencik...", "http://apps.provider.example/DiamentyAtlantydy/regulamin.txt", (byte[]) null, "Nie udało się pobrać umowy licencyjnej spod adresu http://apps.provider.example/DiamentyAtlantydy/regulamin.txt. Spróbować ponownie?.");
            return GameScreen.DEFAULT_OVERLAY;
        }
        return this.createAlert(2);
    }

    /**
     * Ends a reminder flow: mode 3 goes back to chooseRenewalAlert, which may lead on to the
     * update prompt, and any other mode opens the menu with Serwisy (code 0) preselected. mode is
     * reset to 0 first, and chooseRenewalAlert may set it again.
     */
    private ChoiceDialog showMainMenu() {
        if (this.mode == 3) {
            this.mode = 0;
            return this.chooseRenewalAlert();
        }
        this.mode = 0;
        return this.createMenu(0);
    }

    /**
     * Ends an update flow the same way: mode 5 returns to chooseRenewalAlert, and any other mode
     * opens the menu with Nowa wersja (code 5) preselected.
     */
    private ChoiceDialog showUpdateMenu() {
        if (this.mode == 5) {
            this.mode = 0;
            return this.chooseRenewalAlert();
        }
        this.mode = 0;
        return this.createMenu(5);
    }

    /**
     * Handles the answer to the dialog in pendingAlert by its kind and, where needed, the selected
     * button. Each branch yields the next dialog, NO_OVERLAY to close, or DEFAULT_OVERLAY when an
     * SMS, HTTP request, text box or exit has taken over.
     */
    public void onDialogAnswered(final Object o) {
        switch (this.pendingAlert.kind) {
            case 1: {
                // buttonActions maps button position to action, so the single OK (action 3) and
                // Akceptuję (action 0) are handled alike.
                switch (this.buttonActions[this.pendingAlert.getSelectedIndex()]) {
                    case 0:
                    case 3: {
                        this.mode = 0;
                        final var appState = this.appState;
                        // loaded is set on acceptance, so the constructor will not queue the
                        // agreement again; the next prompt follows only when firstRun() returns
                        // true.
                        appState.loaded = true;
                        this.pendingAlert = (appState.firstRun() ? this.chooseRenewalAlert() : GameScreen.DEFAULT_OVERLAY);
                        break;
                    }
                    case 1: {
                        // Mode stays 1, so the agreement text, once shown and dismissed, leads
                        // back to this dialog.
                        this.pendingAlert = this.downloadAgreement();
                        break;
                    }
                    case 2: {
                        this.mode = 0;
                        this.pendingAlert = GameScreen.NO_OVERLAY;
                        // Wyjście posts event 10 with mainThread, the same event paintContent
                        // posts for the exit step.
                        this.appState.postEvent(10, ContentMidlet.mainThread);
                        break;
                    }
                }
                break;
            }
            case 2:
            case 3: {
                // Kinds 2 and 3 are the agreement text and its download error. In mode 1 the
                // agreement dialog comes back so the user must still accept; from the menu it
                // returns to the menu with Regulamin (code 4) preselected.
                if (this.mode == 1) {
                    this.pendingAlert = this.createAlert(1);
                    break;
                }
                this.mode = 0;
                this.pendingAlert = this.createMenu(4);
                break;
            }
            case 4: {
                // menuCodes, filled by createMenu, turns the selected position into an action
                // code.
                switch (this.menuCodes[this.pendingAlert.getSelectedIndex()]) {
                    case 0: {
                        // Mode 4 marks a reminder opened from the menu, so showMainMenu returns to
                        // the menu afterwards.
                        this.mode = 4;
                        this.pendingAlert = this.createAlert(6);
                        break;
                    }
                    case 1: {
                        this.mode = 7;
                        this.pendingAlert = this.createAlert(14);
                        break;
                    }
                    case 2: {
                        // The overlay is cleared directly, and DEFAULT_OVERLAY keeps the final
                        // setOverlay from showing anything after exitApplication.
                        this.pendingAlert = GameScreen.DEFAULT_OVERLAY;
                        this.owner.setOverlay(GameScreen.NO_OVERLAY);
                        this.exitApplication();
                        break;
                    }
                    case 4: {
                        // Mode 2 makes the agreement text return to the menu instead of to the
                        // acceptance dialog.
                        this.mode = 2;
                        this.pendingAlert = this.downloadAgreement();
                        break;
                    }
                    case 5: {
                        // Mode 6 marks a version check opened from the menu, so showUpdateMenu
                        // returns to the menu afterwards.
                        this.mode = 6;
                        this.pendingAlert = this.createAlert(7);
                        break;
                    }
                    default: {
                        this.pendingAlert = GameScreen.NO_OVERLAY;
                        break;
                    }
                }
                break;
            }
            case 5: {
                // Kind 5 is the close confirmation; index 1 (Tak) sets state 6, so paintContent
                // posts the exit event for the step that was run.
                if (this.pendingAlert.getSelectedIndex() == 1) {
                    this.state = 6;
                }
                this.pendingAlert = GameScreen.NO_OVERLAY;
                break;
            }
            case 6: {
                if (this.pendingAlert.getSelectedIndex() == 0) {
                    final int currentSlot = this.appState.currentSlot;
                    // Yes sends the SMS for the current slot, to a number derived from
                    // itemNumbers[currentSlot] with the decode constants and with a body built
                    // from itemKeys; onSmsSent gets the result in mode 3 or 4.
                    this.appState.startSmsSend("Zapisuję...", String.valueOf((ContentMidlet.itemNumbers[currentSlot] - ContentMidlet.decodeOffset) / ContentMidlet.decodeDivisor), "START " + ContentMidlet.itemKeys[currentSlot] + this.appState.spaceSuffix, "Nie udało się zapisać, spróbować jeszcze raz?");
                    this.pendingAlert = GameScreen.DEFAULT_OVERLAY;
                    break;
                }
                // No goes through renewReminder, as a failed send does.
                this.pendingAlert = (this.appState.renewReminder() ? this.showMainMenu() : GameScreen.DEFAULT_OVERLAY);
                break;
            }
            case 7: {
                if (this.pendingAlert.getSelectedIndex() == 0) {
                    // Starts the version check; the response is handled by onData in mode 5 or 6.
                    this.appState.startHttpRequest("Sprawdzam czy jest nowsza wersja...", "http://www.provider.example/catalogue/IsUpdate.aspx?id=YOUR_APP_ID", (byte[]) null, "Podczas sprawdzania wystąpił błąd. Pamiętaj, że musisz mieć skonfigurowany Internet i pozwolić na połączenie! Spróbować ponownie?");
                    this.pendingAlert = GameScreen.DEFAULT_OVERLAY;
                    break;
                }
                // Innym razem: activateLicense(3) decides whether showUpdateMenu follows.
                this.pendingAlert = (this.appState.activateLicense(3) ? this.showUpdateMenu() : GameScreen.DEFAULT_OVERLAY);
                break;
            }
            case 8:
            case 9:
            case 11:
            case 13: {
                // Information dialogs of the update flow all lead on to showUpdateMenu.
                this.pendingAlert = this.showUpdateMenu();
                break;
            }
            case 10: {
                if (this.pendingAlert.getSelectedIndex() == 0) {
                    // Orders the new version by SMS to the number and code taken from the server
                    // reply; onSmsSent handles the result.
                    this.appState.startSmsSend("Zamawiam nową wersję", this.updatePhone, "J2MEORDER#" + this.updateCode + "#WYSPA" + this.appState.dotSuffix, "Nie udało się zamówić nowej wersji, spróbować jeszcze raz?");
                    this.pendingAlert = GameScreen.DEFAULT_OVERLAY;
                    break;
                }
                this.pendingAlert = this.createAlert(12);
                break;
            }
            case 12: {
                if (this.pendingAlert.getSelectedIndex() == 0) {
                    // OK opens updateUrl; if openUrl fails, kind 13 gives the code and number for
                    // a manual SMS, shown only when activateLicense(0) returns true.
                    this.pendingAlert = (this.appState.openUrl(this.updateUrl) ? GameScreen.NO_OVERLAY : (this.appState.activateLicense(0) ? ChoiceDialog.createTextDialogWithType(this.owner, 13, "Nie udało się połączyć ze stroną WAP. Aby pobrać najnowszą wersję ręcznie wyślij SMS o treści " + this.updateCode + " na numer " + this.updatePhone + " koszt 0,00zł", ChoiceDialog.okButtons) : GameScreen.DEFAULT_OVERLAY));
                    break;
                }
                this.pendingAlert = (this.appState.activateLicense(2) ? this.showUpdateMenu() : GameScreen.DEFAULT_OVERLAY);
                break;
            }
            case 14:
            case 15: {
                // Kind 15 reopens the text box on any answer and kind 14 only on its first button.
                // The overlay is cleared first and the box is prefilled with the last number so it
                // can be corrected; onCommand handles the result in mode 7.
                if (this.pendingAlert.kind == 15 || this.pendingAlert.getSelectedIndex() == 0) {
                    this.owner.setOverlay(GameScreen.NO_OVERLAY);
                    this.appState.showPhoneInput();
                    this.owner.textBox.setString(this.giftPhone);
                    this.pendingAlert = GameScreen.DEFAULT_OVERLAY;
                    break;
                }
                this.mode = 0;
                this.pendingAlert = GameScreen.NO_OVERLAY;
                break;
            }
            case 16: {
                this.mode = 0;
                this.pendingAlert = GameScreen.NO_OVERLAY;
                break;
            }
            default: {
                this.pendingAlert = GameScreen.NO_OVERLAY;
                break;
            }
        }
        if (this.pendingAlert == GameScreen.DEFAULT_OVERLAY) {
            this.pendingAlert = GameScreen.NO_OVERLAY;
            return;
        }
        // Unlike the other handlers, setOverlay is called even for NO_OVERLAY, which closes the
        // answered dialog.
        this.owner.setOverlay(this.pendingAlert);
    }

    /**
     * Key handling for the step list, active only in state 2 with no dialog shown or queued; it
     * always returns false. Key -2 moves forward and -1 back (type 1 is ignored), and -5 with type
     * 0 runs the selected step. With no selection the first or last step is chosen at once;
     * otherwise the move waits in pendingStep for paintContent.
     */
    public final boolean onKey(final int type, final int keyCode) {
        if (this.state != 2 || this.pendingAlert != GameScreen.NO_OVERLAY || this.savedAlert != GameScreen.NO_OVERLAY) {
            return false;
        }
        if ((keyCode == -2 || keyCode == -1) && type != 1) {
            if (this.stepIndex == -1) {
                this.stepIndex = ((keyCode == -2) ? 0 : (this.steps.length - 1));
            }
            else {
                // Adding steps.length keeps the dividend non-negative, so the index wraps: with 5
                // steps, key -1 at index 0 gives (5 + 0 - 1) % 5 = 4, and key -2 at index 4 gives
                // 10 % 5 = 0.
                this.pendingStep = (this.steps.length + this.stepIndex + ((keyCode == -2) ? 1 : -1)) % this.steps.length;
            }
        }
        else if (keyCode == -5 && type == 0 && this.stepIndex != -1) {
            this.executeStep();
        }
        return false;
    }

    /**
     * Advances the state machine on each call and always returns false. States 0 and 1 lead into
     * 2, the idle state; 2 and 3 apply a step move; 4 and 5 lead into 6, which posts the event for
     * the step that was run and moves to 7, which no case handles. State 6 is also set directly by
     * executeStep and onDialogAnswered.
     */
    public boolean paintContent() {
        int nextState = -1;
        switch (this.state) {
            // Falls through into case 1: deadline equals the elapsed value just read, so unless
            // elapsed changes between the reads the check passes and state 2 is reached in this
            // same call.
            case 0: {
                this.deadline = this.elapsed;
                nextState = 1;
            }
            case 1: {
                if (this.elapsed >= this.deadline) {
                    nextState = 2;
                    break;
                }
                break;
            }
            case 2: {
                // The queued dialog is handed over only once the screen is active, and savedAlert
                // is then set to null so this happens a single time.
                if (this.active && this.savedAlert != null) {
                    this.pendingAlert = this.savedAlert;
                    this.owner.pendingOverlay = this.pendingAlert;
                    this.savedAlert = null;
                }
                if (this.pendingStep == -1) {
                    break;
                }
                // A move queued by onKey starts a transition, falling through into case 3 with the
                // same zero-length wait.
                this.deadline = this.elapsed;
                nextState = 3;
            }
            case 3: {
                if (this.elapsed >= this.deadline) {
                    // The move is committed here, and pendingStep goes back to -1 so the next key
                    // press can queue another.
                    this.stepIndex = this.pendingStep;
                    this.pendingStep = -1;
                    nextState = 2;
                    break;
                }
                break;
            }
            case 4: {
                this.deadline = this.elapsed;
                nextState = 5;
            }
            case 5: {
                if (this.elapsed >= this.deadline) {
                    nextState = 6;
                    break;
                }
                break;
            }
            case 6: {
                // Dispatches on currentStep, the step run by executeStep: 0 posts event 17 with
                // startToken, which onRefresh turns into startGame, and 4 posts event 10 with
                // mainThread; other codes post nothing.
                switch (this.steps[this.currentStep]) {
                    case 0: {
                        this.appState.postEvent(17, StartupFlow.startToken);
                        break;
                    }
                    case 4: {
                        this.appState.postEvent(10, ContentMidlet.mainThread);
                        break;
                    }
                }
                nextState = 7;
                break;
            }
        }
        if (nextState != -1) {
            this.state = nextState;
        }
        return false;
    }
}
