package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

/**
 * Runs one command on a background thread, so the slow work here (record store scans, network
 * translation, recording, recognition, synthesis) stays off the thread that delivered the command.
 * Each run handles one command and then ends.
 */
final class ActionThread extends Thread
{
	/**
	 * Captured once in the constructor. Later presses do not change what this run handles, because
	 * they overwrite the shared last command and screen on the midlet.
	 */
	private Command command;
	private Displayable displayable;
	private final HelloWorld midlet;
	
	/**
	 * Copies the last command and screen from the shared HelloWorld instance, not from the passed
	 * midlet. Build the thread right after they are set and before the next command replaces them.
	 */
	ActionThread(HelloWorld midlet)
	{
		this.midlet = midlet;
		this.command = HelloWorld.instance.lastCommand;
		this.displayable = HelloWorld.instance.lastDisplayable;

	}
	
   /**
    * Tests the command against a chain of mostly independent ifs. Branches that end with return
    * stop the chain; the rest fall through to later checks. A branch that also needs the screen
    * only fires for that command on that screen.
    */
   public final void run()
   {
	   	//clear fields
	   	if ((command == midlet.clearCommand) && (displayable == midlet.translatorForm))
	   	{
	   		midlet.inputField.setString("");
	   		midlet.resultField.setString("");
	   		return;
	   	}
	   	if ((command == midlet.clearCommand) && (displayable == midlet.speakForm))
	   	{
	   		midlet.speakField.setString("");
	   		return;
	   	}
	   	if ((command == midlet.clearCommand) && (displayable == midlet.recordForm))
	   	{
	   		midlet.recognizedField.setString("");
	   	}
	   	
	   	// Swaps the source and target language choices. For example, if the source index is 2 and
	   	// the target index is 5, the source becomes 5 and the target becomes 2.
	   	if ((command == midlet.reverseTranslateCommand) && (displayable == midlet.translatorForm))
	   	{
	   		try
	   		{
		   		int toIndex = midlet.toLanguageGroup.getSelectedIndex();
		   		int fromIndex = midlet.fromLanguageGroup.getSelectedIndex();
		   		// Each flags array is sized to its own group with exactly one true entry, the form
		   		// an exclusive choice group needs. An index past the other group's size throws,
		   		// and the handler below prints it.
		   		boolean selected[] = new boolean[midlet.fromLanguageGroup.size()];
		   		selected[toIndex] = true;
		   		midlet.fromLanguageGroup.setSelectedFlags(selected);
		   		selected = new boolean[midlet.toLanguageGroup.size()];
		   		selected[fromIndex] = true;
		   		midlet.toLanguageGroup.setSelectedFlags(selected);
	   		}catch(Exception e)
	   		{
	   			HelloWorld.print(e.toString());
	   		}
	   	}
	   	
	   	//delete record stores, except the protected ones
	   	if (command == midlet.resetCacheCommand)
	   	{
			// Counts the stores processed, for the alert at the end of this branch.
			int deletedRecords = 0;
			
			try
			{
				final String names[] = RecordStore.listRecordStores();
				
				// With no stores to process, the thread returns before the settings screen and the
				// alert.
				if (names == null || names.length == 0)
				{
					return;
				}
				
				for (int i = 0;i < names.length;++i)
				{
					// A failure on one store is swallowed, so the loop goes on to the rest.
					try
					{
						// Keeps three kinds of store: any name starting with "***", and the two
						// names built from the decimal hashCode of "***install", alone or followed
						// by the MIDlet name, a space and the version. Every other store is
						// deleted.
						if (names[i].startsWith("***") || names[i].equals(new StringBuffer().append("***install".hashCode()).toString()) || names[i].equals(new StringBuffer().append(("***install" + HelloWorld.instance.getAppProperty("MIDlet-Name") + " " + HelloWorld.instance.getAppProperty("MIDlet-Version")).hashCode()).toString()))
						{
							continue;
						}
						
						++deletedRecords;
						
						RecordStore.deleteRecordStore(names[i]);
						
						HelloWorld.print("del " + names[i]);
					}
					catch(final Exception ee)
					{
						
					}
				}
			}
			catch(final Exception ex)
			{
				
			}
			
			midlet.setCurrent(midlet.settingsForm);
			
			HelloWorld.instance.showAlert(HelloWorld.instance.translate("Внимание"),HelloWorld.instance.translate("Удалено") + " " + deletedRecords + " " + HelloWorld.instance.translate("записей"),midlet.settingsForm);
	   		
	   		return;
	   	}
	   	
	   	//back button from application
	   	if ((command == midlet.backCommand) && (displayable == WebTranslator.console))
	   	{
			midlet.setCurrent(midlet.settingsForm);
			return;
	   	}
	  	//back button to main menu
	   	if (command == midlet.backCommand)
	   	{
			midlet.setCurrent(midlet.mainMenu);
			
			// If a recording is running, re-dispatches the OK command on the record image item
			// through commandAction, the same path as pressing OK on that item.
			if (HelloWorld.instance.recordingMode)
			{
				HelloWorld.instance.commandAction(HelloWorld.instance.okCommand, HelloWorld.instance.recordImageItem);
			}
	   	}
	   	
	   	//my own form back command
	   	if (command == midlet.formBackCommand)
	   	{
			// Returns to the screen stored in previousScreen.
			midlet.setCurrent(midlet.previousScreen);
	   	}
	   	
		if (command == midlet.speakCommand)
		{
			midlet.setCurrent(midlet.speakForm);
			
			if (HelloWorld.instance.recordingMode)
			{
				HelloWorld.instance.commandAction(HelloWorld.instance.okCommand, HelloWorld.instance.recordImageItem);
			}
		}
		
		if (command == midlet.recordSpeechCommand)
		{
			midlet.setCurrent(midlet.recordForm);
			
			
		}
		
		if (command == midlet.fileManagerCommand)
		{
			// Hands the captured screen to the folder manager's open call.
			HelloWorld.instance.folderManager.open(this.displayable);
		}
		

		//toggle log
		if (command == midlet.logToggleCommand)
		{
			// Flips the flag, then persists it as the presence or absence of the "***log" record
			// in settings.
			midlet.logEnabled = !midlet.logEnabled;
			
			if (!midlet.logEnabled)
			{
				midlet.settings.deleteRecord("***log");	
			}
			else
			{
				midlet.settings.writeRecord("***log","***log");
			}
			// A Command's label cannot change, so the old command is removed and a new one is
			// built. The label follows the stored record rather than the flag, so it shows what
			// was actually saved.
			midlet.settingsForm.removeCommand(midlet.logToggleCommand);
			
			if (midlet.settings.hasRecord("***log"))
			{
			    midlet.logToggleCommand = new Command(HelloWorld.instance.translate("Журнал включен"), Command.SCREEN, 1);
			}
			else
			{
				midlet.logToggleCommand = new Command(HelloWorld.instance.translate("Журнал отключен"), Command.SCREEN, 1);
			}
			
			midlet.settingsForm.addCommand(midlet.logToggleCommand);
			// Resets the listener so the new command reaches the midlet's commandAction.
			midlet.settingsForm.setCommandListener(HelloWorld.instance);
		}
		
		
		if (command == midlet.translateCommand)
		{
			// Trims the input and stores it in pendingText, which the comparison and the
			// translation below both read.
			midlet.pendingText = midlet.inputField.getString().trim();
			String messages[] = new String[]
			{
			"Я люблю тебя.",
			"Люблю тебя, не смотря ни на что.",
			"Я люблю тебя, даже когда ты злишься на меня.",
			"Я люблю тебя, даже когда я злюсь на тебя.",
			"Я люблю тебя, даже когда ты далеко от меня. Моя любовь всегда с тобой.",
			"Если бы я мог выбрать любую девушку на Земле, я бы все равно выбрал тебя.",
			"Люблю тебя как до луны, вокруг звезд и обратно."
			};
			
			// A few fixed inputs, compared without case, skip translation. They show one of the
			// messages above, titled with the input minus its first two characters.
			if (midlet.pendingText.toLowerCase().equals("Я Ника".toLowerCase()) || midlet.pendingText.toLowerCase().equals("Я-Ника".toLowerCase()) || midlet.pendingText.toLowerCase().equals("Я Ира".toLowerCase()) || midlet.pendingText.toLowerCase().equals("Я-Ира".toLowerCase()) || midlet.pendingText.toLowerCase().equals("Я Ирина".toLowerCase()) || midlet.pendingText.toLowerCase().equals("Я-Ирина".toLowerCase()))
			{
				midlet.showAlert(midlet.pendingText.substring(2,midlet.pendingText.length()),messages[Math.abs(new Random().nextInt(messages.length - 1))],midlet.translatorForm);
				return;
			}
			
			// Looks up language codes by the visible text of the selected choice in the map from
			// getLanguageCodes.
			midlet.vibrateAlert();
			
			final String toLanguage = (String)midlet.getLanguageCodes().get(midlet.toLanguageGroup.getString(midlet.toLanguageGroup.getSelectedIndex()));
			final String fromLanguage = (String)midlet.getLanguageCodes().get(midlet.fromLanguageGroup.getString(midlet.fromLanguageGroup.getSelectedIndex()));
			
			midlet.translatorForm.setTitle(HelloWorld.instance.translate("Переводим..."));	
			
			try
			{
				// Rebuilds the form in a fixed order. The example image is appended only after the
				// translation result is set, so it is missing if translateTextOnce throws.
				midlet.translatorForm.deleteAll();
				midlet.translatorForm.append(midlet.processedCountItem);
				midlet.translatorForm.append(midlet.fromLanguageGroup);
				midlet.translatorForm.append(midlet.inputField);
				midlet.translatorForm.append(midlet.toLanguageGroup);	        	
				midlet.translatorForm.append(midlet.resultField);
				midlet.lastResult = HelloWorld.translateTextOnce(midlet.pendingText,fromLanguage,toLanguage);
				midlet.resultField.setString(midlet.lastResult);
				midlet.translatorForm.append(midlet.exampleImageItem);
			}
			catch(Exception ex)
			{
				// On failure the result is cleared, and the alert text says the text was placed in
				// memory.
				midlet.resultField.setString("");
				HelloWorld.instance.showAlert(HelloWorld.instance.translate("Внимание"),HelloWorld.instance.translate("Текст был помещен в оперативную память"),midlet.translatorForm);
			}
			
			// The title becomes ready and the folder view is refreshed, whether or not the
			// translation succeeded.
			midlet.translatorForm.setTitle(HelloWorld.instance.translate("Готово!"));	
			midlet.folderManager.refresh();
		}
		
		
        // Pronunciation check. checkRecording marks that a recording is running, so the first press
        // starts recording and the end command on the info form stops it. An empty result field is
        // rejected before either step.
        if ((command == midlet.checkCommand && displayable == midlet.translatorForm) || (command == midlet.endCommand && displayable == midlet.infoForm && midlet.checkRecording))
        {
			// The trimmed result field is what the speech will be compared with. If it is empty,
			// neither start nor stop runs.
			midlet.lastResult = midlet.resultField.getString();
			midlet.lastResult = midlet.lastResult.trim();
			
			if (midlet.lastResult.length() > 0)
			{
				midlet.checkRecording = !midlet.checkRecording;
				
				if (midlet.checkRecording)
				{
					// Each start builds a new info form. The end command test above compares
					// against this same object, so a stop can only come from the form of the
					// current recording.
					midlet.infoForm = new Form(HelloWorld.instance.getAppProperty("MIDlet-Name"));
					midlet.infoForm.addCommand(midlet.endCommand);
					midlet.infoForm.setCommandListener(HelloWorld.instance);
					midlet.setCurrent(midlet.infoForm);
					midlet.infoForm.setTitle(HelloWorld.instance.translate("Запись начата..."));
					midlet.recordTimeItem = new StringItem("",HelloWorld.instance.translate("Записано 0 секунд"));
					midlet.vibrateAlert();
					
					//path of the recording file
					midlet.speechRecognizer.fileName = midlet.folderField.getString() + System.currentTimeMillis() + ".amr";
					midlet.speechRecognizer.recordToFile = midlet.logEnabled;
					midlet.speechRecognizer.start();
					
					midlet.infoForm.append(midlet.recordTimeItem);
					
					// time and recordStartTime are both set to the same start instant.
					midlet.time = midlet.recordStartTime = System.currentTimeMillis();
					
					// A recorder error whose translated text is not empty counts as a failed
					// start. The flag, timers and screen are rolled back so the next press starts
					// again.
					if (!HelloWorld.instance.translate(midlet.speechRecognizer.error).equals(""))
					{
						midlet.checkRecording = false;
						midlet.recordStartTime = midlet.time = 0;
						midlet.resultField.setString(HelloWorld.instance.translate(midlet.speechRecognizer.error));
						midlet.speechRecognizer.end();
						midlet.translatorForm.setTitle(HelloWorld.instance.translate("Запись окончена..."));
						midlet.setCurrent(midlet.translatorForm);
						midlet.vibrateAlert();
						midlet.showAlert(HelloWorld.instance.translate("Ошибка"),HelloWorld.instance.translate(midlet.speechRecognizer.error),midlet.translatorForm);
						return;
					}
					
					midlet.vibrateAlert();
					return;
				}
				
				// Stop path: resets the flag, timers and time label before ending the recorder and
				// recognizing the speech.
				midlet.checkRecording = false;
				midlet.recordStartTime = midlet.time = 0;
				midlet.recordTimeItem = new StringItem("",HelloWorld.instance.translate("Записано 0 секунд"));
				
				midlet.translatorForm.setTitle(HelloWorld.instance.translate("Запись окончена..."));
				midlet.setCurrent(midlet.translatorForm);
				
				midlet.speechRecognizer.end();
				midlet.vibrateAlert();
				
				midlet.translatorForm.setTitle(HelloWorld.instance.translate("Обрабатываем..."));
				
				// Recognizes in the target language, because the user repeats the translated text
				// aloud.
				String spoken = midlet.speechRecognizer.recognize((String)midlet.getLanguageCodes().get(midlet.toLanguageGroup.getString(midlet.toLanguageGroup.getSelectedIndex()))).trim();
				
				midlet.vibrateAlert();
				
				midlet.translatorForm.setTitle(HelloWorld.instance.translate("Готово!"));
				
				if (!HelloWorld.isBlank(spoken))
				{		
					midlet.pendingText = StringUtils.toLowerCase(midlet.lastResult);
					
					spoken = StringUtils.toLowerCase(spoken);
					
					// Both sides are lowercased, and any substring match counts as correct. For
					// example, expected "good morning" and heard "morning" give indexOf 5, so the
					// attempt passes.
					if (midlet.pendingText.indexOf(spoken) != -1)
					{
						midlet.showAlert(HelloWorld.instance.translate("Поздравляю!!!"),HelloWorld.instance.translate("Вы правильно произнесли: ") + spoken,midlet.translatorForm);
					}
					else
					{
						midlet.showAlert(HelloWorld.instance.translate("К сожалению Вы ошиблись"),HelloWorld.instance.translate("Правильно: ") + midlet.lastResult + HelloWorld.instance.translate(" Вы сказали: ") + spoken,midlet.translatorForm);
					}
				}
				else
				{
					// Blank recognition shows the recorder's error text both in the field and in
					// an alert.
					midlet.resultField.setString(HelloWorld.instance.translate(midlet.speechRecognizer.error));
					midlet.showAlert(HelloWorld.instance.translate("Ошибка"),HelloWorld.instance.translate(midlet.speechRecognizer.error),midlet.translatorForm);
				}
			}
			else
			{
				midlet.showAlert(HelloWorld.instance.translate("Ошибка"),HelloWorld.instance.translate("Не с чем сравнивать"),midlet.translatorForm);
			}
        }
		// Voice translation. It uses translateRecording as its recording flag and follows the same start/stop
		// pattern as the pronunciation check.
		if ((command == midlet.translatorRecordCommand && displayable == midlet.translatorForm) || (command == midlet.endCommand && displayable == midlet.infoForm && midlet.translateRecording))
        {
			// Same start and stop toggle as the check branch, but with its own flag, so the two
			// recordings keep separate state.
			midlet.translateRecording = !midlet.translateRecording;
			
			if (midlet.translateRecording)
			{
				midlet.infoForm = null;
				midlet.infoForm = new Form(HelloWorld.instance.getAppProperty("MIDlet-Name"));
				midlet.infoForm.addCommand(midlet.endCommand);
				midlet.infoForm.setCommandListener(HelloWorld.instance);
				midlet.setCurrent(midlet.infoForm);
				midlet.infoForm.setTitle(HelloWorld.instance.translate("Запись начата..."));
				midlet.recordTimeItem = new StringItem("",HelloWorld.instance.translate("Записано 0 секунд"));
				midlet.vibrateAlert();
				
				//path of the recording file
				midlet.speechRecognizer.fileName = midlet.folderField.getString() + System.currentTimeMillis() + ".amr";
				midlet.speechRecognizer.recordToFile = midlet.logEnabled;
				midlet.speechRecognizer.start();
				
				midlet.infoForm.append(midlet.recordTimeItem);
				
				midlet.time = midlet.recordStartTime = System.currentTimeMillis();
				
				if (!HelloWorld.instance.translate(midlet.speechRecognizer.error).equals(""))
				{
					midlet.translateRecording = false;
					midlet.recordStartTime = midlet.time = 0;
					midlet.resultField.setString(HelloWorld.instance.translate(midlet.speechRecognizer.error));
					midlet.speechRecognizer.end();
					midlet.translatorForm.setTitle(HelloWorld.instance.translate("Запись окончена..."));
					midlet.setCurrent(midlet.translatorForm);
					midlet.vibrateAlert();
					midlet.showAlert(HelloWorld.instance.translate("Ошибка"),HelloWorld.instance.translate(midlet.speechRecognizer.error),midlet.translatorForm);
					return;
				}
				
				midlet.vibrateAlert();
				return;
			}
			
			midlet.translateRecording = false;
			midlet.recordStartTime = midlet.time = 0;
			midlet.recordTimeItem = new StringItem("",HelloWorld.instance.translate("Записано 0 секунд"));
			
			midlet.translatorForm.setTitle(HelloWorld.instance.translate("Запись окончена..."));
			midlet.setCurrent(midlet.translatorForm);
			
			midlet.speechRecognizer.end();
			midlet.vibrateAlert();
			
			midlet.translatorForm.setTitle(HelloWorld.instance.translate("Обрабатываем..."));
			
			// Recognizes in the source language, because the user speaks the text to be
			// translated.
			midlet.pendingText = midlet.speechRecognizer.recognize((String)midlet.getLanguageCodes().get(midlet.fromLanguageGroup.getString(midlet.fromLanguageGroup.getSelectedIndex())));
			midlet.pendingText = midlet.pendingText.trim();
			
			if (!HelloWorld.isBlank(midlet.pendingText))
			{
			
				final String toLanguage = (String)midlet.getLanguageCodes().get(midlet.toLanguageGroup.getString(midlet.toLanguageGroup.getSelectedIndex()));
				final String fromLanguage = (String)midlet.getLanguageCodes().get(midlet.fromLanguageGroup.getString(midlet.fromLanguageGroup.getSelectedIndex()));
				
				try
				{
					// Puts the recognized text in the input field. If the field rejects it, the
					// field is cleared and an alert says the text was kept in memory.
					midlet.inputField.setString(midlet.pendingText);
				}
				catch(Exception ex)
				{
					midlet.inputField.setString("");
					HelloWorld.instance.showAlert(HelloWorld.instance.translate("Внимание"),HelloWorld.instance.translate("Текст был помещен в оперативную память"),midlet.translatorForm);
				}

				midlet.translatorForm.setTitle(HelloWorld.instance.translate("Переводим..."));
				midlet.vibrateAlert();
				
				try
				{
					// Same rebuild and translation as the typed path, using the recognized text.
					midlet.translatorForm.deleteAll();
					midlet.translatorForm.append(midlet.processedCountItem);
					midlet.translatorForm.append(midlet.fromLanguageGroup);
					midlet.translatorForm.append(midlet.inputField);
					midlet.translatorForm.append(midlet.toLanguageGroup);	        	
					midlet.translatorForm.append(midlet.resultField);
					midlet.lastResult = HelloWorld.translateTextOnce(midlet.pendingText,fromLanguage,toLanguage);
					midlet.resultField.setString(midlet.lastResult);
					midlet.translatorForm.append(midlet.exampleImageItem);
				}
				catch(Exception ex)
				{
					midlet.resultField.setString("");
					HelloWorld.instance.showAlert(HelloWorld.instance.translate("Внимание"),HelloWorld.instance.translate("Текст был помещен в оперативную память"),midlet.translatorForm);
				}
				
				midlet.translatorForm.setTitle(HelloWorld.instance.translate("Обрабатываем..."));	
				midlet.vibrateAlert();
				
				
				// Speaks the translation in the target language.
				midlet.settings.synthesize(midlet.lastResult,toLanguage);
				midlet.vibrateAlert();
				midlet.settings.startPlayback();
			}
			else
			{
				midlet.resultField.setString(HelloWorld.instance.translate(midlet.speechRecognizer.error));
				midlet.showAlert(HelloWorld.instance.translate("Ошибка"),HelloWorld.instance.translate(midlet.speechRecognizer.error),midlet.translatorForm);
			}
			
			midlet.translatorForm.setTitle(HelloWorld.instance.translate("Готово!"));
			midlet.folderManager.refresh();
        }
        
        //speak
        if (command == midlet.speakTranslationCommand && displayable == midlet.translatorForm)
        {
        	// Speaks only the result field, in the target language. An empty field gets an alert
        	// instead.
        	String text = midlet.resultField.getString().trim();
        	
        	midlet.translatorForm.setTitle(HelloWorld.instance.translate("Обрабатываем..."));
        	
        	if (text.length() > 0)
        	{
        		midlet.vibrateAlert();
        		
        		// A null audio buffer afterwards is treated as nothing being available to play.
        		midlet.settings.synthesize(text,(String)midlet.getLanguageCodes().get(midlet.toLanguageGroup.getString(midlet.toLanguageGroup.getSelectedIndex())));
        		
        		if (midlet.settings.audioBuffer != null)
        		{
        			midlet.vibrateAlert();
        			midlet.settings.startPlayback();
        		}
        		else
        		{
        			midlet.showAlert(HelloWorld.instance.translate("Ошибка"),HelloWorld.instance.translate("Невозможно озвучить"),midlet.translatorForm);
        		}
        	}
        	else
        	{
        		midlet.showAlert(HelloWorld.instance.translate("Ошибка"),HelloWorld.instance.translate("Нечего озвучивать"),midlet.translatorForm);
        	}
        	
        	midlet.translatorForm.setTitle(HelloWorld.instance.translate("Готово!"));
        	midlet.folderManager.refresh();
        }
   }
}
