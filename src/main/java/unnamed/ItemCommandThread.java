package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;

/**
 * Runs the OK command of one of the three image buttons off the event thread: recordImageItem
 * records speech and puts the recognised text into recognizedField, speakImageItem speaks
 * speakField, and exampleImageItem shows or hides the usage examples on the translator form.
 */
final class ItemCommandThread extends Thread
{
	private Command command;
	private Item item;
	private final HelloWorld midlet;
	
	ItemCommandThread(HelloWorld midlet)
	{
		this.midlet = midlet;
		// Captured now, as in ActionThread, so a later press does not change what this run acts on.
		this.command = HelloWorld.instance.lastItemCommand;
		this.item = HelloWorld.instance.lastItem;
	}
	
	public final void run()
	{
		if (command != midlet.okCommand)
		{
			return;
		}
		
		//speech to text; recordingMode marks that a recording is running
		if (item == midlet.recordImageItem)
		{
			midlet.recordingMode = !midlet.recordingMode;
			
			if (midlet.recordingMode)
			{
				midlet.recordStatusItem.setText(HelloWorld.instance.translate("Запись начата..."));
				midlet.vibrateAlert();
				
				//path of the recording file
				midlet.speechRecognizer.fileName = midlet.folderField.getString() + System.currentTimeMillis() + ".amr";
				midlet.speechRecognizer.recordToFile = midlet.logEnabled;
				midlet.speechRecognizer.start();
				
				midlet.time = midlet.recordStartTime = System.currentTimeMillis();
				
				// A non-empty error after start() means recording did not begin.
				if (!HelloWorld.isBlank(midlet.speechRecognizer.error))
				{
					String error = midlet.speechRecognizer.error;
					midlet.recordingMode = false;
					midlet.recordStartTime = midlet.time = 0;
					midlet.speechRecognizer.end();
					midlet.recordStatusItem.setText(HelloWorld.instance.translate("Ожидание..."));
					midlet.showAlert(HelloWorld.instance.translate("Ошибка"),HelloWorld.instance.translate(error),midlet.recordForm);
				}
				return;
			}
			
			midlet.recordStartTime = midlet.time = 0;
			midlet.speechRecognizer.end();
			midlet.vibrateAlert();
			midlet.recordStatusItem.setText(HelloWorld.instance.translate("Обрабатываем..."));
			
			String spoken = midlet.speechRecognizer.recognize((String)midlet.getLanguageCodes().get(midlet.recordLanguageGroup.getString(midlet.recordLanguageGroup.getSelectedIndex()))).trim();
			
			midlet.recordStatusItem.setText(HelloWorld.instance.translate("Ожидание..."));
			
			if (!HelloWorld.isBlank(spoken))
			{
				midlet.recognizedField.setString(spoken);
			}
			else
			{
				midlet.showAlert(HelloWorld.instance.translate("Ошибка"),HelloWorld.instance.translate(midlet.speechRecognizer.error),midlet.recordForm);
			}
			midlet.folderManager.refresh();
			return;
		}
		
		//text to speech
		if (item == midlet.speakImageItem)
		{
			String text = midlet.speakField.getString().trim();
			
			if (text.length() > 0)
			{
				midlet.vibrateAlert();
				midlet.settings.synthesize(text,(String)midlet.getLanguageCodes().get(midlet.speakLanguageGroup.getString(midlet.speakLanguageGroup.getSelectedIndex())));
				
				if (midlet.settings.audioBuffer != null)
				{
					midlet.settings.startPlayback();
				}
				else
				{
					midlet.showAlert(HelloWorld.instance.translate("Ошибка"),HelloWorld.instance.translate("Невозможно озвучить"),midlet.speakForm);
				}
			}
			else
			{
				midlet.showAlert(HelloWorld.instance.translate("Ошибка"),HelloWorld.instance.translate("Нечего озвучивать"),midlet.speakForm);
			}
			midlet.folderManager.refresh();
			return;
		}
		
		//usage examples; examplesShown marks that they are shown
		if (item == midlet.exampleImageItem)
		{
			midlet.examplesShown = !midlet.examplesShown;
			
			if (midlet.examplesShown)
			{
				if (HelloWorld.isBlank(midlet.inputField.getString()) || HelloWorld.isBlank(midlet.resultField.getString()))
				{
					midlet.examplesShown = false;
					midlet.showAlert(HelloWorld.instance.translate("Ошибка"),HelloWorld.instance.translate("Нечего искать"),midlet.translatorForm);
					return;
				}
				
				midlet.translatorForm.setTitle(HelloWorld.instance.translate("Обрабатываем..."));
				
				// The examples are searched for the text and translation shown on the form.
				WebTranslator.sourceText = midlet.inputField.getString().trim();
				WebTranslator.translatedText = midlet.resultField.getString().trim();
				WebTranslator.sourceLang = (String)midlet.getLanguageCodes().get(midlet.fromLanguageGroup.getString(midlet.fromLanguageGroup.getSelectedIndex()));
				WebTranslator.targetLang = (String)midlet.getLanguageCodes().get(midlet.toLanguageGroup.getString(midlet.toLanguageGroup.getSelectedIndex()));
				new ExamplesFetcher().run();
				
				for (int i = 0; i < WebTranslator.results.size(); i++)
				{
					String row[] = (String[])WebTranslator.results.elementAt(i);
					midlet.translatorForm.append(">> " + row[0] + "\n");
					midlet.translatorForm.append("<< " + row[3] + "\n");
					midlet.translatorForm.append("\n");
				}
				
				midlet.translatorForm.setTitle(HelloWorld.instance.translate("Готово!"));
				
				if (WebTranslator.results.size() == 0)
				{
					midlet.examplesShown = false;
					midlet.showAlert(HelloWorld.instance.translate("Ошибка"),HelloWorld.instance.translate("Не удалось найти примеры употребления"),midlet.translatorForm);
				}
				return;
			}
			
			// Hiding the examples rebuilds the form in the order the translate command uses.
			midlet.translatorForm.deleteAll();
			midlet.translatorForm.append(midlet.processedCountItem);
			midlet.translatorForm.append(midlet.fromLanguageGroup);
			midlet.translatorForm.append(midlet.inputField);
			midlet.translatorForm.append(midlet.toLanguageGroup);
			midlet.translatorForm.append(midlet.resultField);
			midlet.translatorForm.append(midlet.exampleImageItem);
		}
	}
}
