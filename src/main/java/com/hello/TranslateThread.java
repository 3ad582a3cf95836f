package com.hello;

import unnamed.TtsPlayer;
import unnamed.Translator;

/**
 * Runs one translation of the text in app.start on its own thread. app.translating is the busy flag:
 * only one run gets past the check at a time, and it is cleared again at the end.
 */
final class TranslateThread extends Thread {
    private final HelloWorld app;

    TranslateThread(HelloWorld app) {
        this.app = app;
    }

    @Override
    public final void run() {

        // Both labels are cleared before the input is checked, so even empty input wipes the
        // previous alternatives and suggestions.
        app.alternativesItem.setText("");
        app.variantsItem.setText("");
        app.lastInput = app.start.getString().trim();
        // Empty input returns before translating is set, so there is nothing to reset;
        // pendingTranslate is left as it is.
        if (HelloWorld.reallyNull(app.lastInput)) {
            return;
        }
        // A run that is still in progress keeps translating true, so this one exits without touching
        // the flag.
        if (app.translating) {
            return;
        }
        app.translating = true;
        app.beep();

        String src;
        String dst;
        int z, z2;
        // Each language code is looked up in getList() by the label currently selected in its
        // choice group.
        dst = (String) app.getList().get(app.toLangGroup.getString(app.toLangGroup.getSelectedIndex()));
        src = (String) app.getList().get(app.fromLangGroup.getString(app.fromLangGroup.getSelectedIndex()));
        try {
            // Only link input gets the toBrowser command; the other branch removes it, so the
            // command always matches the last kind of input.
            if (app.lastInput.startsWith("http://") || app.lastInput.startsWith("https://")) {

                app.lastOutput = app.translatedPageLink(app.lastInput, src, dst);
                app.destination.setString(app.lastOutput);
                app.translateForm.addCommand(app.toBrowser);

            } else {
                app.translateForm.removeCommand(app.toBrowser);

                app.lastOutput = app.translate(app.lastInput, src, dst);
                // Translator.alternatives and Translator.meanings are static and filled by the
                // translate call just above. They are joined with ">>", and the marker is kept on
                // the side of whichever part is present.
                if (!HelloWorld.reallyNull(Translator.alternatives) && !HelloWorld.reallyNull(Translator.meanings)) {
                    app.alternativesItem.setText(Translator.alternatives + ">>" + Translator.meanings);
                } else if ((!HelloWorld.reallyNull(Translator.alternatives))) {
                    app.alternativesItem.setText(Translator.alternatives + ">>");
                } else if (!HelloWorld.reallyNull(Translator.meanings)) {
                    app.alternativesItem.setText(">>" + Translator.meanings);
                }

                if (!HelloWorld.reallyNull(Translator.suggestionText)) {
                    app.variantsItem.setText(HelloWorld.hw.locale("Еще варианты")+":\n" +
                            Translator.suggestionText);
                }
                app.destination.setString(app.lastOutput);
                app.setCurrent(app.translateForm);

                // The array is pre-filled and then overwritten by getSelectedFlags; flag 1 turns
                // on speaking the result.
                boolean[] flags = {app.interactiveGroup.isSelected(0), app.interactiveGroup.isSelected(1)};
                app.interactiveGroup.getSelectedFlags(flags);
                if (flags[1]) {

                    if (app.lastOutput.length() > 0) {
                        String text = app.lastOutput;
                        // speak only the main translation, not the numbered list of variants
                        try {
                            // Cuts off the numbered list. "head\nword:\n1. x" becomes "head\nword"
                            // at ":\n1.", then "head" at the last newline, so the line just before
                            // the list is dropped too. An exception keeps the text as cut so far,
                            // and speech still goes ahead.
                            z = text.indexOf(":\n1.");
                            if (z != -1) {
                                z2 = (text = text.trim()).indexOf(":\n1.");
                                if (z2 != -1) {
                                    text = text.substring(0, z2);
                                }
                                z2 = (text = text.trim()).lastIndexOf('\n');
                                if (z2 != -1) {
                                    text = text.substring(0, z2);
                                }
                                text = text.trim();
                            }
                        } catch (Exception ex) {
                            System.out.println("* " + ex.toString());
                        }
                        TtsPlayer.instance.synthesize(text, (String) (app.getList().get(app.toLangGroup.getString(app.toLangGroup.getSelectedIndex()))));
                        // An empty status after synthesize means it succeeded. Playback can still
                        // set a status, which is then shown as an alert.
                        if (HelloWorld.reallyNull(TtsPlayer.instance.status)) {
                            TtsPlayer.instance.startPlayback();
                            if (!HelloWorld.reallyNull(TtsPlayer.instance.status)) {
                                app.alert(HelloWorld.hw.locale(""),
                                        HelloWorld.hw.locale(TtsPlayer.instance.status), app.translateForm);
                            }
                        } else if (!HelloWorld.reallyNull(TtsPlayer.instance.status)) {
                            app.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(TtsPlayer.instance.status), app.translateForm);
                        } else {
                            app.alert(HelloWorld.hw.locale(""),
                                    HelloWorld.hw.locale("Невозможно сказать"), app.translateForm);
                        }
                    } else {
                        app.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale("Нечего озвучивать"),
                                app.translateForm);
                    }
                }
                if (!HelloWorld.reallyNull(app.lastOutput)) {
                    app.qrItem.setImage(app.encode(app.lastOutput, app.translateForm.getWidth() / 2));
                }

            }
        } catch (Exception ex) {
            // Any exception from translating or showing the result ends here, and the flags below
            // are still reset.
            app.destination.setString("");
            HelloWorld.hw.alert(HelloWorld.hw.locale("Внимание"), HelloWorld.hw.locale("Текст был помещен в оперативную память"),
                    app.translateForm);
        }
        if (!app.lastInput.startsWith("http://")) {
            app.fb.saveAllOutputs();
        }
        // Clearing translating lets the next TranslateThread run.
        app.translating = false;
        app.pendingTranslate = false;
    }
}
