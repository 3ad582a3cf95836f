package com.hello;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import unnamed.MailHeaders;
import unnamed.MailSender;
import unnamed.Translator;

/**
 * Mails the console log (Translator.log) under appTitle in the background, through the same SMTP
 * account as the feedback form (Hello-Mail-Account and Hello-Mail-Password of the suite, read from
 * the MIDlet that runs). Also knows the phone's country from microedition.locale.
 */
public final class ConsoleLog implements Runnable {

    public String appTitle = "console";

    /**
     * Country code of the phone, "" while unknown.
     */
    public String countryCode = "";

    private static final String COUNTRIES = "AE:United Arab Emirates;AM:Armenia;AR:Argentina;AT:Austria;"
            + "AU:Australia;AZ:Azerbaijan;BE:Belgium;BG:Bulgaria;BR:Brazil;BY:Belarus;CA:Canada;"
            + "CH:Switzerland;CN:China;CZ:Czech Republic;DE:Germany;DK:Denmark;EE:Estonia;EG:Egypt;"
            + "ES:Spain;FI:Finland;FR:France;GB:United Kingdom;GE:Georgia;GR:Greece;HU:Hungary;"
            + "ID:Indonesia;IE:Ireland;IL:Israel;IN:India;IR:Iran;IT:Italy;JP:Japan;KG:Kyrgyzstan;"
            + "KR:South Korea;KZ:Kazakhstan;LT:Lithuania;LV:Latvia;MD:Moldova;MX:Mexico;NL:Netherlands;"
            + "NO:Norway;PL:Poland;PT:Portugal;RO:Romania;RS:Serbia;RU:Russia;SA:Saudi Arabia;"
            + "SE:Sweden;SK:Slovakia;TH:Thailand;TJ:Tajikistan;TM:Turkmenistan;TR:Turkey;UA:Ukraine;"
            + "US:United States;UZ:Uzbekistan;VN:Vietnam";

    /**
     * Country code to country name.
     */
    public Hashtable getCountryTable() {
        Hashtable table = new Hashtable();
        int start = 0;
        while (start < COUNTRIES.length()) {
            int end = COUNTRIES.indexOf(';', start);
            if (end == -1) {
                end = COUNTRIES.length();
            }
            String entry = COUNTRIES.substring(start, end);
            int colon = entry.indexOf(':');
            table.put(entry.substring(0, colon), entry.substring(colon + 1));
            start = end + 1;
        }
        return table;
    }

    /**
     * The country part of microedition.locale ("ru-RU" gives "RU"), or "" when it has none.
     */
    public static String detectCountryCode() {
        String locale = System.getProperty("microedition.locale");
        if (locale == null) {
            return "";
        }
        int sep = locale.indexOf('-');
        if (sep == -1) {
            sep = locale.indexOf('_');
        }
        if (sep == -1) {
            return "";
        }
        return locale.substring(sep + 1).toUpperCase();
    }

    public void startSending() {
        new Thread(this).start();
    }

    /**
     * Failures are printed, never logged through Translator, whose errors would start another send.
     */
    public void run() {
        try {
            StringBuffer body = new StringBuffer();
            for (int i = 0; i < Translator.log.size(); i++) {
                body.append((String) Translator.log.elementAt(i));
            }
            MIDlet midlet = HelloWorld.hw != null ? (MIDlet) HelloWorld.hw
                    : com.fenlabex.HelloWorld.hw != null ? (MIDlet) com.fenlabex.HelloWorld.hw : unnamed.HelloWorld.instance;
            String from = midlet.getAppProperty("Hello-Mail-Account");

            MailSender sender = new MailSender();
            sender.connect("smtp.mail.ru", 2525, from, midlet.getAppProperty("Hello-Mail-Password"));

            MailHeaders headers = new MailHeaders(from, "developer@mail.example", MailSender.encode(appTitle, true));
            headers.addLine("X-mailer: 1.0");
            headers.addLine("Content-Type: text/plain; charset=UTF-8");
            headers.addLine("Content-Transfer-Encoding: quoted-printable");
            headers.appendLine(MailSender.encode(body.toString(), false) + "\r\n");

            sender.send(headers);
            sender.disconnect();
        } catch (Exception ex) {
            System.out.println("ConsoleLog: " + ex.toString());
        }
    }
}
