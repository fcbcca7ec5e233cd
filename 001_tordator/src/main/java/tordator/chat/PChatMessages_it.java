/*
 * Supplies the Italian texts for the chat server's message keys as a ListResourceBundle, which
 * ResourceBundle.getBundle selects for Italian locales through the _it suffix. A key not listed
 * here is resolved through the parent chain. getBundle sets that parent to the bundle with the
 * bare base name when one exists, not to the English bundle. getString throws
 * MissingResourceException when no bundle in the chain has the key.
 */
package tordator.chat;

/**
 * The class name must stay as the base name plus _it. getBundle builds that name from the
 * requested locale and creates the class through its public no-argument constructor.
 */
public class PChatMessages_it extends java.util.ListResourceBundle
{
  /**
   * Like rcsid below, this is a class constant and not a table row, so key lookups never see it.
   */
  public static final String copyright = "Copyright (C) 2001 Acme Widgets Ltd..  All rights reserved.";
  public static final String rcsid = "$Id: PChatMessages_it.java,v 1.1.1.1 2002/05/26 09:34:28 builder Exp $";

  /**
   * Keys are matched exactly as written, including case and spelling. A row whose key differs by
   * one character from the key a caller asks for is never found here, and the lookup moves on to
   * the parent bundle.
   */
  public Object[][] getContents() { return contents; }

  /**
   * Every apostrophe is written twice, as in e'' and l''. Under java.text.MessageFormat, '' yields
   * one apostrophe, while a single one opens a quoted span. For example, DENY_IMPOSTER_ROOM with
   * argument u1 becomes "L' URL dal quale provieni (u1)". With a single apostrophe after L, the
   * ({0}) that follows would print as is. Placeholders keep the English numbering, so USER_INFO
   * here takes the same five arguments in the same order.
   */
  static final Object[][] contents = new Object[][]
  {
    // LOCALIZATION NOTE
    // NOTE:  Do not change the key names, i.e., the first string
    //      on each line of this file.
    // NOTE:  Do not translate any words in {curly braces}.

    {"SERVER_STARTUP",             "(it)"},

    // **** SPAM Detection Messages ****
    {"SPAM_WARNING",               "***AVVISO DI SISTEMA*** E'' arrivata una sequenza non corretta di messaggi dal tuo computer. Potrebbe trattarsi di un intenso traffico di rete, nel qual caso ti chiediamo di aspettare almeno 30 secondi, prima di inviare messaggi o di provare a fare login piu'' tardi quando la rete e'' piu'' scarica. Se invece stai tentando di  sovraccaricare il software della chat od una stanza, rischi l''esclusione da futuri accessi a questo sistema. INFO {0}"},
    {"SPAM_DISCONNECT",            "***AVVISO DI SISTEMA*** Insolito sovraccarico dal tuo computer {0}.  Perfavore riprova fra qualche minuto."},

    // **** CHANNEL Messages   ****

    {"DISPLAY_NOT_AUTHORIZED",     "Spiacente, non hai i diritti per inviare quel messaggio."},
    {"DISPLAY_FAILED",             "Spiacente, visualizzazione del messaggio fallita: {0}"},
    {"NO_ADMIN_PRIVS_FOR_ROOM",    "Spiacente non hai i diritti per amministrare la stanza."},
    {"ROOM_HAS_BEEB_CLOSED",       "La stanza e'' stata chiusa."},
    {"ROOM_HAS_BEEN_REOPENED",     "La stanza e'' stata riaperta."},
    {"ROOM_HAS_BEEN_EMPTIED",      "La stanza e'' stata svuotata."},
    {"ROOM_SETTINGS_REREAD_FROM_FILE", "La configurazione della stanza e'' stata riletta da file"},
    {"ROOM_PASSWD_HAS_BEEN_RESET", "La password della stanza e'' stata cambiata."},
    {"ROOM_PASSWD_DISABLED",       "Il controllo della password e'' stato eliminato per questa stanza"},
    {"ROOM_SPEAKERS_ARE",          "Gli interlocutori della stanza sono: {0}"},
    {"ROOM_MODERATION_TURNED_OFF", "La moderazione di questa stanza e'' stata disattivata."},
    {"ROOM_MODERATION_TURNED_ON",  "La moderazione di questa stanza e'' stata attivata."},
    {"ROOM_MODERATION_TURNED_ON_MSG",  "La moderazione di questa stanza e'' stata attivata, il messaggio \"non-parlare\" e'': {0}"},
    {"ROOM_PAGE_TARGET_IS",        "L''operatore designato per questa stanza e'': {0}"},

    {"TRANSCRIPTS_TURNED_OFF",     "La trascrizione e'' stata disattivata."},
    {"TRANSCRIPTS_TURNED_ON",      "La trascrizione e'' stata attivata con successo."},
    {"TRANSCRIPTS_LIST",           "Le trascrizioni disponibili sono: {0}"},
    {"TRANSCRIPT_NONE",            "Trascrizione disattivata -- non c''e'' una trascrizione corrente."},
    {"TRANSCRIPT_CURRENT",         "La trascrizione corrente e'': {0}"},
    {"TRANSCRIPT_DELETED",         "Trascrizione {0} e'' stata cancellata."},
    {"TRANSCRIPT_NOT_DELETED",     "Trascrizione {0} non puo'' essere cancellata."},
    {"TRANSCRIPTS_TURNED_FAILED",  "Trascrizione {0} non puo'' essere attivata."},

    {"SET_TOPIC_NOT_AUTHORIZED",   "Spiacente, non hai i diritti per fissare l''argomento."},
     
    {"EXPEL_NOT_AUTHORIZED",       "Spiacente, non hai i diritti per espellere utenti."},
    {"BANLIST_ADD_FAILED",         "Spiacente, non e'' possibile aggiungere alla lista di IP da escludere dal sistema: {0}"},
    {"NOT_ADMIN_FOR_USER",         "Spiacente l''utente non e'' in una stanza dove tu hai diritti di amministrazione."},
    {"COULD_NOT_GET_USER_INFO",    "Non e'' possibile avere informazioni della stanza per l''utente {0}"},

    {"META_COMMAND_NOT_AUTHORIZED","Spiacente, non hai i diritti per eseguire Meta Comandi."},
    {"META_COMMAND_FAILED",        "Avviso: METAmessaggio FALLITO"},
    
    {"ROOM_KILL_NOT_AUTHORIZED",   "Spiacente, non hai i diritti per eliminare la stanza {0}."},

    {"NO_PAGE_TARGET_SET",         "Nessuno puo'' rispondere alla tua richiesta di conversazione privata."},
    {"PAGE_FAILED",                "La richiesta di contattare un amministratore della stanza non puo'' essere soddisfatta."},

    {"USER_INFO",                  "Utente {0} connesso da {1} su {2}, inattivo da {3} sec. Informazioni: {4}."},
    {"HAS_ADMIN_PRIVS",            "HA DIRITTI DI AMMINISTRAZIONE"},
    {"IS_STANDARD_USER",           "UTENTE STANDARD"},
    {"NO_USER_INFO_AVAILABLE",     "Non ci sono informazioni utente disponibili in questo momento."},

    {"LIST_NOT_ATHORIZED",         "Spiacente, non sei autorizzato ad ottenere la lista delle stanze."},
    {"LIST_NOT_AVAILABLE",         "Spiacente, la lista delle stanze non e'' disponibile in questo momento."},
    {"ROOM_INFO_NOT_AVAILABLE",    "Spiacente, informazioni sulla stanza non disponibili in questo momento."},

    {"UNICODE_NOT_AVAILABLE",      "Spiacente, la tua sessione non puo'' essere abilitata UNICODE. Forse il software non e'' stato correttamente configurato?"},
    {"ROOM_PASSWORD_SET",          "La password della stanza e'' stata fissata."},
    {"ROOM_PASSWORD_CLEARED",      "La password della stanza e'' stata cancellata, non e'' piu'' necessario inserire una password per entrare."},
    {"MODE_SET_NOT_AUTHORIZED",    "Spiacente, non hai i diritti per configurare il canale."},
    
    {"SERVER_MESAGE",              "{0}"},
    {"MESSAGE_FAILED",             "Avviso: il tuo messaggio non arriva, o il destinatario non e'' connesso oppure non e'' stata ancora completata la tua connessione allastanza."},

    {"SWITCH_NOT_AUTHORIZED",      "Spiacente, non puoi scambiare il Nome con l''Alias!"},

    {"EXPELLED_BY",                "Spiacente, Espulso da {0}"},

    {"URGENT_SECURITY_WARNING",         "**AVVISO URGENTE SULLA SICUREZZA**"},
    {"WARN_IMPOSTER_ROOM", "Ti stai connettendo da un pagina Web che non corrisponde alla pagina registrata per questa stanza. La stanza che stai visitando puo'' essere non autorizzata.  Perfavore contattata l'' amministratore di sistemadi questo sito."},
    {"DENY_IMPOSTER_ROOM", "L'' URL dal quale provieni ({0}) non corrisponde all'' URL registrato per questa stanza.  Perfavore contatta l''amministratore del sito."},
    {"NOT_ALLOWED_FROM_IP", "Ti stai connettendo da un indirizzo IP che non e'' stato autorizzato all''uso di questa stanza. Perfavore contatta l''amministratore. della stanza per qulsiasi domanda."},
    {"IP_IS_BANNED", "Ti stai connettendo da un indirizzo IP che e'' stato escluso dall''uso di questa stanza.  Perfavore contatta l''amministratore.della stanza per qulsiasi domanda."},
    {"THIS_ROOM_IS_MODERATED", "Questa stanza e'' moderata, e tu non hai il permesso di intervenire"},
    {"WRONG_PASSWORD_FOR_CHANNEL", "La tua password per questa stanza non corrisponde"},
    {"SORRY_ROOM_CLOSED", "***ATTENZIONE***: Questa stanza e'' CHIUSA, Motivo: {0}"},
    {"TOO_MANY_USERS", "Troppi utenti in questa stanza ({0})"},

    {"ROOM_REDIRECTED", "stanza ridiretta su : {0}"},
    {"ROOM_PASSWORD_REQUIRED", "Accesso negato. Questa stanza richiede l''autenticazione degli utenti con una password"},
 
    // **** CONNECTION Messages   ****

    {"NOT_CONNECTED_YET",          "Devi prima connetterti al server."},
    {"BANNED_FROM_SERVER",         "La tua macchina non puo'' accedere a questo server: *Sistema escluso*"},
    {"RECENT_LOGIN_WARNING",       "Un altro tentativo di connessione rilevato dalla stessa macchina negli ultimi 30 secondi. Perfavore aspetta almeno altri 30 secondi poi riprova a connetterti."},
    {"NICK_IN_USE",                "Spiacente, questo Alias ({0}) e'' in uso da un''altra macchina."},
    {"MUST_USE_PARACHAT_APPLET",   "Questo server di chat puo'' essere contattato solo usando l''applet di ParaChat."},
    {"OLD_PARACHAT_APPLET",        "Versione non corretta dell''applet Parachat"},
    {"INVALID_USERNAME_OR_PASSWORD",   "Questo nome utente richiede una password.  Perfavore inserisci la password corretta oppure usa un altro nome utente."},
    {"INVALID_SIGNATURE",          "La firma fornita per questo nome utente e questa stanza non e'' valida. Perfavore rientra nella stanza dalla sua pagina web."},
    {"SUCCESSFULLY_CONNECTED",     "CONNESSIONE AL SERVER EFFETTUATA CON SUCCESSO! Perfavore attendi mentre il server soddisfa altre richieste di connessione."},

    {"ROOM_COMMAND_HELP",          "Comando Fallito, Uso: /room [close <messaggio> | open | log off | log < file> | kill <motivo> | password <password> | nopassword | moderate [messaggio] | nomoderate | nospeakers | addspeakers [nome1 nome2 ..] | delspeakers [nome1 nome2 ...]] | pagetarget [-save] [<nick>|auto] "},
    {"USAGE",                      "Uso: {0}"},

  }; // end of contents
}
