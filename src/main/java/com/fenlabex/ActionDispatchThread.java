/*
 * Carries out the user's last command on a worker thread, so blocking file, network and speech
 * work stays off the UI thread. It picks a branch by comparing the command and screen in
 * HelloWorld.hw.fb against command objects owned by the OcrScreen passed in, then reads and
 * changes that screen's fields. Branches cover choosing a work folder, browsing files, decoding a
 * QR code from a loaded image, sending an image for text recognition, turning .amr recordings and
 * .3gp videos into recognized, translated and spoken text, translating documents and playing saved
 * audio. Recognized text, translations and speech are cached as files beside the source, named
 * with a language code, and an existing cache file is reused rather than redone. All file work
 * goes through the shared OcrScreen.fileAccess, opened and closed one path after another, and list
 * selections are saved with TtsPlayer.instance.writeRecord so later list setups can restore them.
 */
package com.fenlabex;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

import unnamed.BinaryBitmap;
import unnamed.ChoiceGroup;
import unnamed.ReaderException;
import unnamed.Result;
import unnamed.FileAccessFactory;
import unnamed.ConsoleScreen;
import unnamed.IconTextItem;
import unnamed.ImageLuminanceSource;
import unnamed.HybridBinarizer;
import unnamed.StringItem;
import unnamed.MainMenu;
import unnamed.Translator;
import unnamed.OcrClient;
import unnamed.OcrTask;
import unnamed.LanguageQuery;
import unnamed.QrReader;
import unnamed.VoiceRecorder;
import unnamed.StringUtils;
import unnamed.TtsPlayer;

/**
 * Runs one command on its own thread, so blocking network and file work stays off the UI thread.
 * It reads HelloWorld.hw.fb.selectedCommand and fb.selectedScreen when run starts. Branches are
 * tested in order. A branch that does not return lets the later tests run too.
 */
final class ActionDispatchThread extends Thread
{
	/**
	 * Screen whose commands, lists, paths and forms the branches read and change; the thread keeps
	 * no other state of its own.
	 */
	private final OcrScreen owner;

	/**
	 * Only stores the screen; nothing runs until start calls run.
	 */
	ActionDispatchThread(OcrScreen owner) {
		this.owner = owner;
	}

	/**
	 * Commands are compared by reference against the owner's command objects, some branches also
	 * checking the screen. A branch without a return, such as QR decoding, the back commands or
	 * the language-list setup, lets the later tests run after it.
	 */
	public final void run()
	{
		// Up on the file list goes back to the main screen, unless the screen shown before was the
		// alert screen; in that case the current folder is taken as the place for the work folder.
		if (HelloWorld.hw.fb.selectedCommand == owner.upItem && HelloWorld.hw.fb.selectedScreen == owner.fileList)
		{
			if (owner.lastSelected != HelloWorld.hw.alertScreen)
			{
				HelloWorld.hw.setCurrent(owner.mainScreen);
				return;
			}
			// folder creation query
			try
			{
				try
				{
					// The work folder is a subfolder of currentPath named after the MIDlet-Name
					// property, with a trailing slash, e.g. currentPath "/e:/" gives "/e:/" plus
					// the name plus "/". It is created when no directory of that name exists.
					OcrScreen.fileAccess.open(owner.currentPath + HelloWorld.hw.getAppProperty("MIDlet-Name") + "/", Connector.READ_WRITE);
					if (OcrScreen.fileAccess.exists() && OcrScreen.fileAccess.isDirectory())
					{
						OcrScreen.fileAccess.close();
					} else
					{
						OcrScreen.fileAccess.mkdir();
					}
					// The chosen folder is kept in the workfolder field and saved under the
					// "***folder" record key.
					HelloWorld.hw.workfolder.setString(owner.currentPath + HelloWorld.hw.getAppProperty("MIDlet-Name") + "/");
					TtsPlayer.instance.writeRecord("***folder", owner.currentPath + HelloWorld.hw.getAppProperty("MIDlet-Name") + "/");
				} catch (Exception e)
				{
				}
				// Runs whether or not the folder step failed, since the inner catch swallows its
				// errors; browsing restarts at the root and the screen shown before the file list
				// comes back.
				owner.currentPath = "/";
				HelloWorld.hw.setCurrent(owner.lastSelected);
				return;
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		// QR decoding goes from the image loaded for this entry through a luminance source and
		// hybrid binarization to the QR reader. The decoded text fills the start field of the
		// speech form.
		if (HelloWorld.hw.fb.selectedCommand == owner.qrItem && HelloWorld.hw.fb.selectedScreen == owner.mainForm)
		{
			try
			{
				// The QR command is removed from mainForm when the image cannot be loaded, so this
				// path is reached from that form only after snapshotImage was set.
				ImageLuminanceSource source = new ImageLuminanceSource(owner, owner.snapshotImage);
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
				Result result = new QrReader().decode(bitmap);
				HelloWorld.hw.start.setString(result.getText());
				HelloWorld.hw.setCurrent(HelloWorld.hw.speechForm);
			} catch (ReaderException ex)
			{
				// A ReaderException, meaning no code was found, shows an alert over mainForm;
				// there is no return, so later tests still run.
				HelloWorld.hw.alert("", "Not QR", owner.mainForm);
			}
		}

		// Up on the main screen leaves to the application menu.
		if (HelloWorld.hw.fb.selectedCommand == owner.upItem && HelloWorld.hw.fb.selectedScreen == owner.mainScreen)
		{
			HelloWorld.hw.setCurrent(HelloWorld.hw.menu);
			return;
		}

		// Select on the main screen: index 0 opens the file browser at the root, index 1 opens the
		// camera, and any other index does nothing before the return.
		if (HelloWorld.hw.fb.selectedCommand == MainMenu.selectCommand && HelloWorld.hw.fb.selectedScreen == owner.mainScreen)
		{
			int index = owner.mainScreen.getSelectedIndex();
			if (index == 0)
			{
				// currentPath is reset before changeDirectory and listDirectory refill fileList
				// from the root.
				owner.currentPath = "/";
				OcrScreen.changeDirectory(owner, "/");
				OcrScreen.listDirectory(owner);
				HelloWorld.hw.setCurrent(owner.fileList);
			}
			if (index == 1)
			{
				owner.showCamera();
			}
			return;
		}

		// Plays the audio of the opened entry; unlike most branches it does not check which screen
		// is shown.
		if (HelloWorld.hw.fb.selectedCommand == owner.startItem)
		{
			try
			{
				// the spoken audio lies next to the text file with an .mp3 extension
				String audioPath = owner.currentPath + owner.entryName;
				// Drops the last four characters, which fits a three-letter extension with its
				// dot: "/e:/book.txt" becomes "/e:/book.mp3".
				audioPath = audioPath.substring(0, audioPath.length() - 4) + ".mp3";
				TtsPlayer.instance.stopPlayback();
				// The new player is stored on the owner, then realized and prefetched before
				// start; fb is added as listener so it receives the player's events.
				OcrScreen.setPlayer(owner, Manager.createPlayer("file://" + audioPath));
				OcrScreen.getPlayer(owner).realize();
				OcrScreen.getPlayer(owner).prefetch();
				OcrScreen.getPlayer(owner).addPlayerListener(HelloWorld.hw.fb);
				OcrScreen.getPlayer(owner).start();
				VolumeControl control = (VolumeControl) OcrScreen.getPlayer(owner).getControl("VolumeControl");
				// VolumeControl levels run from 0 to 100, so this sets full volume.
				control.setLevel(100);
				return;
			} catch (Exception ex)
			{
				// Any failure, including a missing audio file, is logged and shown as an alert
				// over mainForm; there is no return in this path, so the later tests still run.
				Translator.logMessage("player2 " + ex.toString());
				HelloWorld.hw.alert(HelloWorld.hw.locale(""),
						HelloWorld.hw.locale("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u044c \u0430\u0443\u0434\u0438\u043e"),
						owner.mainForm);
			}
		}

		// Opens a full-screen viewer of the loaded image; if building it fails, the exception text
		// is appended to mainForm instead.
		if (HelloWorld.hw.fb.selectedCommand == OcrScreen.getViewImageCommand(owner) && HelloWorld.hw.fb.selectedScreen == owner.mainForm)
		{
			try
			{
				owner.imageViewer = new ImageViewer(owner, owner.snapshotImage);
				HelloWorld.hw.setCurrent(owner.imageViewer.canvas);
				return;
			} catch (Exception ex)
			{
				owner.mainForm.append(ex.toString() + "\n");
			}
		}

		// Goes back to the main screen; no return, so the later tests still run.
		if (HelloWorld.hw.fb.selectedCommand == owner.backAltItem)
		{
			HelloWorld.hw.setCurrent(owner.mainScreen);
		}

		if (HelloWorld.hw.fb.selectedCommand == owner.backItem)
		{
			// Drops the loaded text lines before returning to the file list; System.gc only
			// requests a collection.
			owner.textLines = null;
			System.gc();
			HelloWorld.hw.setCurrent(owner.fileList);
		}

		// Swaps the two language selections: from index 2 and to index 5 become from 5 and to 2.
		// Both indexes are read before either is set, since setting one first would lose its old
		// value. Both lists are built from the same sorted keys, so an index means the same
		// language in each.
		if (HelloWorld.hw.fb.selectedCommand == owner.reverseTranslateItem)
		{
			try
			{
				int targetIndex = owner.toLanguageList.getSelectedIndex();
				int sourceIndex = owner.fromLanguageList.getSelectedIndex();
				owner.fromLanguageList.setSelected(targetIndex, true);
				owner.toLanguageList.setSelected(sourceIndex, true);
				HelloWorld.hw.setCurrent(owner.mainForm);
				return;
			} catch (Exception ex)
			{
				// Any failure is printed with the class name and the branch ends without changing
				// the screen.
				HelloWorld.hw.print(getClass().getName() + ":" + ex.toString());
				return;
			}
		}

		// Sends the image at outputFile for recognition with the chosen language and text types,
		// waits for the task, and shows the result on the speech form.
		if (HelloWorld.hw.fb.selectedCommand == owner.recognizeItem)
		{
			owner.mainForm.setListener(HelloWorld.hw.fb);
			// The client is made once per owner with credentials copied from the abbyyLogin and
			// abbyyKey fields; later runs reuse it and do not read those fields again.
			if (OcrScreen.getOcrClient(owner) == null)
			{
				OcrScreen.setOcrClient(owner, new OcrClient());
				OcrScreen.getOcrClient(owner).applicationId = HelloWorld.hw.abbyyLogin.getString();
				OcrScreen.getOcrClient(owner).password = HelloWorld.hw.abbyyKey.getString();
			}
			LanguageQuery settings = new LanguageQuery();
			// languageNames maps the display name to the code; it is filled when an image is
			// opened.
			settings.setLanguage((String) owner.languageNames.get(owner.languageList.getItem(owner.languageList.getSelectedIndex())));
			String textTypes = "";
			String flags = "";
			// Builds two comma lists from the multiple-choice list: a true or false flag for every
			// item, for saving, and the names of the checked items, for the request. With normal
			// and typewriter checked of the ten items, textTypes is "normal,typewriter," and flags
			// starts "true,true,false,".
			boolean[] selected = new boolean[owner.textTypeList.size()];
			owner.textTypeList.getSelectedFlags(selected);
			for (int i = 0; i < selected.length; i++)
			{
				if (selected[i])
				{
					flags = flags + "true,";
					textTypes = textTypes + owner.textTypeList.getItem(i) + ",";
				} else
				{
					flags = flags + "false,";
				}
			}
			// With nothing checked, normal is sent, so the request always names at least one type.
			if (textTypes.equals(""))
			{
				textTypes = "normal,";
			}
			// Strips the trailing comma from each list; textTypes is non-empty by now and flags
			// has one entry per list item.
			String typeList = textTypes.substring(0, textTypes.length() - 1);
			String flagList = flags.substring(0, flags.length() - 1);
			// Saved so the image branch can restore the same checks next time.
			TtsPlayer.instance.writeRecord("***texttype", flagList);
			settings.setTextType(typeList);
			try
			{
				// A new log item is appended for each run and shows the upload status while the
				// task runs.
				owner.logArea = new StringItem("", "");
				owner.mainForm.append(owner.logArea);
				owner.logArea.setText(HelloWorld.hw.locale("\u0412\u044b\u0433\u0440\u0443\u0437\u043a\u0430...") + "\n");
				// waitForTask gets the output path made by replacing the image extension with
				// .txt, e.g. "/e:/scan.jpg" gives "/e:/scan.txt".
				OcrTask task = OcrScreen.getOcrClient(owner).process(owner.outputFile, settings);
				OcrScreen.waitForTask(owner, task,
						owner.outputFile.substring(0, owner.outputFile.lastIndexOf('.')) + ".txt");
				// The recognition language index is saved under "***cg123" for the image branch to
				// restore.
				TtsPlayer.instance.writeRecord("***cg123", "" + owner.languageList.getSelectedIndex());
				// the user left for this screen while waiting, so the result is not shown
				if (HelloWorld.hw.display.getCurrent() == HelloWorld.hw.alertForm)
				{
					return;
				}
				// The result text is read from the client only after waitForTask has returned.
				HelloWorld.hw.start.setString(OcrScreen.getOcrClient(owner).getResultText());
				HelloWorld.hw.setCurrent(HelloWorld.hw.speechForm);
				return;
			} catch (Exception ex)
			{
				// Failures in upload or waiting are appended to mainForm as text and the branch
				// ends.
				owner.mainForm.append(ex.toString());
				return;
			}
		}

		// Handles an .amr recording: recognize its speech, translate it, synthesize speech of the
		// translation, and cache each text beside the recording.
		if (HelloWorld.hw.fb.selectedCommand == owner.processItem)
		{
			try
			{
				int index = owner.fileList.getSelectedIndex();
				owner.entryName = owner.fileList.getString(index);
				// Both language indexes are saved so the list setup can restore them next time.
				TtsPlayer.instance.writeRecord("***from123", "" + owner.fromLanguageList.getSelectedIndex());
				TtsPlayer.instance.writeRecord("***to123", "" + owner.toLanguageList.getSelectedIndex());
				owner.mainForm.append(HelloWorld.hw.locale("\u041e\u0431\u0440\u0430\u0431\u0430\u0442\u044b\u0432\u0430\u0435\u043c...") + "\n");
				// recognized text is cached next to the recording
				OcrScreen.fileAccess.open(StringUtils.replace(owner.currentPath + owner.entryName, ".amr",
						"_" + (String) HelloWorld.hw.getList().get(owner.fromLanguageList.getItem(owner.fromLanguageList.getSelectedIndex())) + ".txt"), Connector.READ_WRITE);
				String recognized;
				// Without a cache file, recognition runs on the recording and its result is
				// trimmed; otherwise the cached bytes are read at the file's size and decoded as
				// UTF-8.
				if (!OcrScreen.fileAccess.exists())
				{
					recognized = VoiceRecorder.instance.recognizeFile(owner.currentPath + owner.entryName,
							(String) HelloWorld.hw.getList().get(owner.fromLanguageList.getItem(owner.fromLanguageList.getSelectedIndex()))).trim();
				} else
				{
					InputStream stream = OcrScreen.fileAccess.openInputStream();
					byte[] bs = new byte[(int) OcrScreen.fileAccess.fileSize()];
					stream.read(bs);
					stream.close();
					recognized = StringUtils.decode(bs, "UTF-8");
				}
				OcrScreen.fileAccess.close();
				if (!HelloWorld.reallyNull(recognized))
				{
					owner.mainForm.append(recognized + "\n");
					String toLang = (String) HelloWorld.hw.getList().get(owner.toLanguageList.getItem(owner.toLanguageList.getSelectedIndex()));
					String fromLang = (String) HelloWorld.hw.getList().get(owner.fromLanguageList.getItem(owner.fromLanguageList.getSelectedIndex()));
					owner.mainForm.append(HelloWorld.hw.locale("\u041fe\u0440\u0435\u0432\u043e\u0434\u0438\u043c...") + "\n");
					OcrScreen.fileAccess.open(StringUtils.replace(owner.currentPath + owner.entryName, ".amr",
							"_" + (String) HelloWorld.hw.getList().get(owner.fromLanguageList.getItem(owner.fromLanguageList.getSelectedIndex())) + ".txt"), Connector.READ_WRITE);
					// The source-language text is written only when absent, so a text just read
					// from the cache is not rewritten.
					if (!OcrScreen.fileAccess.exists())
					{
						OcrScreen.fileAccess.create();
						OutputStream stream = OcrScreen.fileAccess.openOutputStream();
						stream.write(recognized.getBytes("UTF-8"));
						stream.close();
					}
					OcrScreen.fileAccess.close();
					// Translation cache uses the same base with the target code, e.g.
					// "note_en.txt"; translate is called only when that file is missing.
					OcrScreen.fileAccess.open(StringUtils.replace(owner.currentPath + owner.entryName, ".amr",
							"_" + (String) HelloWorld.hw.getList().get(owner.toLanguageList.getItem(owner.toLanguageList.getSelectedIndex())) + ".txt"), Connector.READ_WRITE);
					String translation;
					if (!OcrScreen.fileAccess.exists())
					{
						translation = HelloWorld.hw.translate(recognized, fromLang, toLang);
					} else
					{
						InputStream stream = OcrScreen.fileAccess.openInputStream();
						byte[] bs = new byte[(int) OcrScreen.fileAccess.fileSize()];
						stream.read(bs);
						stream.close();
						translation = StringUtils.decode(bs, "UTF-8");
					}
					OcrScreen.fileAccess.close();
					// From here on, file names are built from selectedFileName, not from the selected
					// list entry.
					owner.entryName = owner.selectedFileName;
					// The target-language text is written only when absent, under the name built
					// from selectedFileName.
					OcrScreen.fileAccess.open(StringUtils.replace(owner.currentPath + owner.entryName, ".amr",
							"_" + (String) HelloWorld.hw.getList().get(owner.toLanguageList.getItem(owner.toLanguageList.getSelectedIndex())) + ".txt"), Connector.READ_WRITE);
					if (!OcrScreen.fileAccess.exists())
					{
						OcrScreen.fileAccess.create();
						OutputStream stream = OcrScreen.fileAccess.openOutputStream();
						stream.write(translation.getBytes("UTF-8"));
						stream.close();
					}
					OcrScreen.fileAccess.close();
					owner.mainForm.append(HelloWorld.hw.locale("\u041e\u0431\u0440\u0430\u0431\u0430\u0442\u044b\u0432\u0430\u0435\u043c...") + "\n");
					try
					{
						String shortName = translation;
						if (translation.length() > 32)
						{
							new StringBuffer().append(shortName.substring(0, 32)).append(".mp3").toString();
						}
						// status is checked after synthesize. A non-empty value stops the speech step
						// with an alert on fileList.
						TtsPlayer.instance.synthesize(translation, toLang);
						// Only the first of these status checks can return; a non-empty status
						// after synthesize ends the speech step with an alert on fileList.
						if (!OcrScreen.isBlank(TtsPlayer.instance.status))
						{
							HelloWorld.hw.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(TtsPlayer.instance.status), owner.fileList);
							return;
						}
						if (!OcrScreen.isBlank(TtsPlayer.instance.status))
						{
							System.out.println("7777");
							HelloWorld.hw.setCurrent(owner.fileList);
							if (!OcrScreen.isBlank(TtsPlayer.instance.status))
							{
								HelloWorld.hw.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(TtsPlayer.instance.status),
										owner.fileList);
								return;
							}
							HelloWorld.hw.alert(HelloWorld.hw.locale(""),
									HelloWorld.hw.locale("\u041d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e \u0441\u043a\u0430\u0437\u0430\u0442\u044c"),
									owner.fileList);
							return;
						}
						// The speech file is "_", the target code and ".mp3" in place of ".amr",
						// e.g. "note_en.mp3". An existing file is deleted first, so the new audio
						// replaces it whole.
						OcrScreen.fileAccess.open(StringUtils.replace(owner.currentPath + owner.entryName, ".amr",
								"_" + (String) HelloWorld.hw.getList().get(owner.toLanguageList.getItem(owner.toLanguageList.getSelectedIndex())) + ".mp3"), Connector.READ_WRITE);
						if (OcrScreen.fileAccess.exists())
						{
							OcrScreen.fileAccess.delete();
						}
						OcrScreen.fileAccess.create();
						OutputStream stream = OcrScreen.fileAccess.openOutputStream();
						// The whole synthesized audio buffer is written in one call.
						stream.write(TtsPlayer.instance.audioBuffer.toByteArray());
						stream.close();
						OcrScreen.fileAccess.close();
						owner.mainForm.append(HelloWorld.hw.locale("\u0413\u043e\u0442\u043e\u0432\u043e!") + "\n");
					} catch (Exception ex)
					{
					}
				} else
				{
					HelloWorld.hw.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(VoiceRecorder.instance.status), owner.mainForm, 0);
				}
				// Reached after the speech step or the empty-result alert; the file list is shown
				// either way.
				HelloWorld.hw.setCurrent(owner.fileList);
				return;
			} catch (Exception ex)
			{
				// Failures in recognition, translation or the cache files return to the file list
				// with the exception text in an alert.
				HelloWorld.hw.setCurrent(owner.fileList);
				HelloWorld.hw.alert("", ex.toString(), owner.fileList);
				return;
			}
		}

		// Handles a .3gp video: convertAmr extracts its soundtrack, which is then recognized,
		// translated and spoken in pieces, and finally the video is shown with the translation.
		if (HelloWorld.hw.fb.selectedCommand == owner.processTextItem)
		{
			try
			{
				int index = owner.fileList.getSelectedIndex();
				owner.entryName = owner.fileList.getString(index);
				TtsPlayer.instance.writeRecord("***from123", "" + owner.fromLanguageList.getSelectedIndex());
				TtsPlayer.instance.writeRecord("***to123", "" + owner.toLanguageList.getSelectedIndex());
				owner.mainForm.append(HelloWorld.hw.locale("\u041e\u0431\u0440\u0430\u0431\u0430\u0442\u044b\u0432\u0430\u0435\u043c \u0432\u0438\u0434\u0435\u043e...") + "\n");
				// If the soundtrack cannot be extracted, the file list comes back with an alert
				// and nothing else runs.
				if (!owner.convertAmr(owner.currentPath + owner.entryName))
				{
					HelloWorld.hw.setCurrent(owner.fileList);
					HelloWorld.hw.alert("",
							HelloWorld.hw.locale("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0438\u0437\u0432\u043b\u0435\u0447\u044c \u0437\u0432\u0443\u043a"),
							owner.fileList);
					return;
				}
				owner.mainForm.append(HelloWorld.hw.locale("\u041e\u0431\u0440\u0430\u0431\u0430\u0442\u044b\u0432\u0430\u0435\u043c \u0437\u0432\u0443\u043a...") + "\n");
				// Cache name: ".3gp" replaced by "_", the source code and ".txt", e.g. "clip.3gp"
				// with code ru gives "clip_ru.txt".
				OcrScreen.fileAccess.open(StringUtils.replace(owner.currentPath + owner.entryName, ".3gp",
						"_" + (String) HelloWorld.hw.getList().get(owner.fromLanguageList.getItem(owner.fromLanguageList.getSelectedIndex())) + ".txt"), Connector.READ_WRITE);
				String recognized;
				// Only a recognized text is written to the cache, so that a failed run is tried
				// again.
				if (!OcrScreen.fileAccess.exists())
				{
					// The cache handle is closed during recognition and opened again at the same
					// path afterwards to create the file.
					OcrScreen.fileAccess.close();
					// the extracted soundtrack is recognized from the .amr file beside the video
					recognized = VoiceRecorder.instance.recognizeFile(StringUtils.replace(owner.currentPath + owner.entryName, ".3gp", ".amr"),
							(String) HelloWorld.hw.getList().get(owner.fromLanguageList.getItem(owner.fromLanguageList.getSelectedIndex())));
					OcrScreen.fileAccess.open(StringUtils.replace(owner.currentPath + owner.entryName, ".3gp",
							"_" + (String) HelloWorld.hw.getList().get(owner.fromLanguageList.getItem(owner.fromLanguageList.getSelectedIndex())) + ".txt"), Connector.READ_WRITE);
					if (!HelloWorld.reallyNull(recognized))
					{
						System.out.println(OcrScreen.fileAccess.create());
						OutputStream stream = OcrScreen.fileAccess.openOutputStream();
						System.out.println("os " + (stream == null));
						stream.write(recognized.getBytes("UTF-8"));
						stream.close();
					}
				} else
				{
					// A cached text is read at the file's size and decoded as UTF-8.
					InputStream stream = OcrScreen.fileAccess.openInputStream();
					byte[] bs = new byte[(int) OcrScreen.fileAccess.fileSize()];
					stream.read(bs);
					stream.close();
					recognized = StringUtils.decode(bs, "UTF-8");
				}
				OcrScreen.fileAccess.close();
				if (!HelloWorld.reallyNull(recognized))
				{
					String toLang = (String) HelloWorld.hw.getList().get(owner.toLanguageList.getItem(owner.toLanguageList.getSelectedIndex()));
					String fromLang = (String) HelloWorld.hw.getList().get(owner.fromLanguageList.getItem(owner.fromLanguageList.getSelectedIndex()));
					// From here cache names are built from selectedFileName rather than entryName.
					String sourceBase = owner.selectedFileName;
					OcrScreen.fileAccess.open(StringUtils.replace(owner.currentPath + sourceBase, ".3gp",
							"_" + (String) HelloWorld.hw.getList().get(owner.fromLanguageList.getItem(owner.fromLanguageList.getSelectedIndex())) + ".txt"), Connector.READ_WRITE);
					if (!OcrScreen.fileAccess.exists())
					{
						OcrScreen.fileAccess.create();
						OutputStream stream = OcrScreen.fileAccess.openOutputStream();
						stream.write(recognized.getBytes("UTF-8"));
						stream.close();
					}
					OcrScreen.fileAccess.close();
					// Translation cache with the target code, e.g. "clip_en.txt"; translate runs
					// only when it is missing.
					OcrScreen.fileAccess.open(StringUtils.replace(owner.currentPath + sourceBase, ".3gp",
							"_" + (String) HelloWorld.hw.getList().get(owner.toLanguageList.getItem(owner.toLanguageList.getSelectedIndex())) + ".txt"), Connector.READ_WRITE);
					String translation;
					if (!OcrScreen.fileAccess.exists())
					{
						translation = HelloWorld.hw.translate(recognized, fromLang, toLang);
					} else
					{
						InputStream stream = OcrScreen.fileAccess.openInputStream();
						byte[] bs = new byte[(int) OcrScreen.fileAccess.fileSize()];
						stream.read(bs);
						stream.close();
						translation = StringUtils.decode(bs, "UTF-8");
					}
					OcrScreen.fileAccess.close();
					String targetBase = owner.selectedFileName;
					OcrScreen.fileAccess.open(StringUtils.replace(owner.currentPath + targetBase, ".3gp",
							"_" + (String) HelloWorld.hw.getList().get(owner.toLanguageList.getItem(owner.toLanguageList.getSelectedIndex())) + ".txt"), Connector.READ_WRITE);
					// The translation is written only when no file exists at that name.
					if (!OcrScreen.fileAccess.exists())
					{
						OcrScreen.fileAccess.create();
						OutputStream stream = OcrScreen.fileAccess.openOutputStream();
						stream.write(translation.getBytes("UTF-8"));
						stream.close();
					}
					OcrScreen.fileAccess.close();
					owner.mainForm.append(HelloWorld.hw.locale("\u041e\u0431\u0440\u0430\u0431\u0430\u0442\u044b\u0432\u0430\u0435\u043c...") + "\n");
					try
					{
						OcrScreen.fileAccess.open(StringUtils.replace(owner.currentPath + targetBase, ".3gp",
								"_" + (String) HelloWorld.hw.getList().get(owner.toLanguageList.getItem(owner.toLanguageList.getSelectedIndex())) + ".mp3"), Connector.READ_WRITE);
						// Speech is made only when the .mp3 is missing; an existing file is reused
						// as it is.
						if (!OcrScreen.fileAccess.exists())
						{
							OcrScreen.fileAccess.close();
							OcrScreen.fileAccess.open(StringUtils.replace(owner.currentPath + targetBase, ".3gp",
									"_" + (String) HelloWorld.hw.getList().get(owner.toLanguageList.getItem(owner.toLanguageList.getSelectedIndex())) + ".mp3"), Connector.READ_WRITE);
							OcrScreen.fileAccess.create();
							OutputStream stream = OcrScreen.fileAccess.openOutputStream();
							String rest = translation;
							// speech is synthesized in pieces of at most 100 characters
							if (translation.length() > 100)
							{
								// Example: 250 characters with the last space at or before index
								// 100 at index 97: the piece is characters 0 to 96 and the rest
								// starts at that space. The loop repeats while more than 100
								// remain, and the last part is sent after it. Because cut is at
								// least 1, each pass removes at least one character, so the loop
								// ends.
								while (rest.length() > 100)
								{
									// split at the last space, or at 100 characters when there is none
									int cut = rest.lastIndexOf(' ', 100);
									// A space at index 0 would give an empty piece, so it is
									// treated like no space and the cut falls at 100.
									if (cut <= 0)
									{
										cut = 100;
									}
									String piece = rest.substring(0, cut);
									rest = rest.substring(piece.length(), rest.length());
									byte[] bs = TtsPlayer.instance.downloadSpeech(piece,
											(String) HelloWorld.hw.getList().get(owner.toLanguageList.getItem(owner.toLanguageList.getSelectedIndex())));
									// A null piece is skipped and writing goes on with the next
									// one.
									if (bs != null)
									{
										stream.write(bs);
									}
								}
								byte[] bs = TtsPlayer.instance.downloadSpeech(rest,
										(String) HelloWorld.hw.getList().get(owner.toLanguageList.getItem(owner.toLanguageList.getSelectedIndex())));
								if (bs != null)
								{
									stream.write(bs);
								}
							} else
							{
								// Text of 100 characters or fewer goes in a single request.
								byte[] bs = TtsPlayer.instance.downloadSpeech(rest,
										(String) HelloWorld.hw.getList().get(owner.toLanguageList.getItem(owner.toLanguageList.getSelectedIndex())));
								if (bs != null)
								{
									stream.write(bs);
								}
							}
							stream.close();
						}
						OcrScreen.fileAccess.close();
					} catch (Exception ex)
					{
						// Speech failures are only printed; the translation is still shown with
						// the video.
						System.out.println(getClass().getName() + ":" + ex.toString());
					}
					owner.mainForm.append(HelloWorld.hw.locale("\u0413\u043e\u0442\u043e\u0432\u043e!") + "\n");
					// The viewer is made current before playVideo starts playback.
					VideoScreen viewer = new VideoScreen(translation);
					HelloWorld.hw.setCurrent(viewer);
					viewer.playVideo();
					return;
				}
				// An empty recognition result shows the recorder's status in an alert over
				// mainForm.
				HelloWorld.hw.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(VoiceRecorder.instance.status), owner.mainForm);
				return;
			} catch (Exception ex)
			{
				// Failures in extraction, recognition or translation return to the file list with
				// the exception text.
				ex.printStackTrace();
				HelloWorld.hw.setCurrent(owner.fileList);
				HelloWorld.hw.alert("", ex.toString(), owner.fileList);
				return;
			}
		}

		// The translate command works in two presses: the first builds the from and to lists on
		// mainForm and hides the speak command, and the second, with languagesShown set, runs
		// translateTextFile.
		if (HelloWorld.hw.fb.selectedCommand == HelloWorld.hw.translate)
		{
			// a second press runs the translation with the chosen languages
			if (owner.languagesShown)
			{
				owner.languagesShown = false;
				owner.translateTextFile();
				return;
			}
			owner.languagesShown = true;
			owner.mainForm.removeCommand(OcrScreen.getSpeakCommand(owner));
			String[] sortedKeys = HelloWorld.hw.getSortedKeys();
			// Flag images load by the language code in upper case, e.g. code en gives
			// "/countries/EN.png"; an image that fails to load leaves null in its slot.
			Image[] images = new Image[HelloWorld.hw.getSortedKeys().length];
			for (int i = 0; i < images.length; i++)
			{
				try
				{
					images[i] = HelloWorld.hw.loadimage("/countries/"
							+ ((String) HelloWorld.hw.getList().get(sortedKeys[i])).toUpperCase() + ".png");
				} catch (Exception ex)
				{
				}
			}
			owner.toLanguageList = new ChoiceGroup(HelloWorld.hw.locale("\u041d\u0430"), Choice.POPUP, sortedKeys, images);
			// The entry at pos("en") is the default; a saved "***to123" index replaces it.
			owner.toLanguageList.setSelected(HelloWorld.hw.pos("en"), true);
			try
			{
				if (TtsPlayer.hasRecord("***to123"))
				{
					int savedIndex = Integer.parseInt(TtsPlayer.readRecord("***to123"));
					boolean[] flags = new boolean[owner.toLanguageList.size()];
					// A saved index outside the list throws, and the empty catch keeps the default
					// selection.
					flags[savedIndex] = true;
					owner.toLanguageList.setSelectedFlags(flags);
				}
			} catch (Exception ex)
			{
			}
			// The from list uses the same keys and images, restoring "***from123" the same way but
			// with no default set here.
			owner.fromLanguageList = new ChoiceGroup(HelloWorld.hw.locale("C"), Choice.POPUP, sortedKeys, images);
			try
			{
				if (TtsPlayer.hasRecord("***from123"))
				{
					int savedIndex = Integer.parseInt(TtsPlayer.readRecord("***from123"));
					boolean[] flags = new boolean[owner.fromLanguageList.size()];
					flags[savedIndex] = true;
					owner.fromLanguageList.setSelectedFlags(flags);
				}
			} catch (Exception ex)
			{
			}
			owner.mainForm.append(owner.fromLanguageList);
			owner.mainForm.append(owner.toLanguageList);
			owner.mainForm.setListener(HelloWorld.hw.fb);
			// No return here; the later tests still run but match nothing for this command.
			HelloWorld.hw.setCurrent(owner.mainForm);
		}

		// The speak command uses the same two presses, but builds only a from list and hides the
		// translate command; the second press runs textToSpeech.
		if (HelloWorld.hw.fb.selectedCommand == OcrScreen.getSpeakCommand(owner))
		{
			// a second press speaks the text in the chosen language
			if (owner.languagesShown)
			{
				owner.languagesShown = false;
				owner.textToSpeech();
				return;
			}
			owner.languagesShown = true;
			owner.mainForm.removeCommand(HelloWorld.hw.translate);
			String[] sortedKeys = HelloWorld.hw.getSortedKeys();
			Image[] images = new Image[HelloWorld.hw.getSortedKeys().length];
			for (int i = 0; i < images.length; i++)
			{
				try
				{
					images[i] = HelloWorld.hw.loadimage("/countries/"
							+ ((String) HelloWorld.hw.getList().get(sortedKeys[i])).toUpperCase() + ".png");
				} catch (Exception ex)
				{
				}
			}
			owner.fromLanguageList = new ChoiceGroup(HelloWorld.hw.locale("\u042f\u0437\u044b\u043a \u0442\u0435\u043a\u0441\u0442\u0430"),
					Choice.POPUP, sortedKeys, images);
			try
			{
				if (TtsPlayer.hasRecord("***from123"))
				{
					// A saved index outside the list throws, and the catch leaves the list's own
					// default.
					int savedIndex = Integer.parseInt(TtsPlayer.readRecord("***from123"));
					boolean[] flags = new boolean[owner.fromLanguageList.size()];
					flags[savedIndex] = true;
					owner.fromLanguageList.setSelectedFlags(flags);
				}
			} catch (Exception ex)
			{
			}
			owner.mainForm.append(owner.fromLanguageList);
			HelloWorld.hw.setCurrent(owner.mainForm);
		}

		// Translates the document at outputFile from ru into the chosen target, writes the result
		// beside the document, and shows it on the speech form.
		if (HelloWorld.hw.fb.selectedCommand == owner.translatorItem)
		{
			try
			{
				TtsPlayer.instance.writeRecord("***to123", "" + owner.toLanguageList.getSelectedIndex());
				String s = owner.translateFile(owner.outputFile, "ru",
						(String) HelloWorld.hw.getList().get(owner.toLanguageList.getItem(owner.toLanguageList.getSelectedIndex())));
				Translator.charsTranslated += s.length();
				if (!HelloWorld.reallyNull(s))
				{
					// The output name appends "_", the code and ".txt" to the full document name,
					// e.g. "report.pdf" with en gives "report.pdf_en.txt". Unlike the speech
					// caches, an existing file is deleted and written again on each run.
					OcrScreen.fileAccess.open(owner.outputFile + "_"
							+ (String) HelloWorld.hw.getList().get(owner.toLanguageList.getItem(owner.toLanguageList.getSelectedIndex()))
							+ ".txt", Connector.READ_WRITE);
					if (OcrScreen.fileAccess.exists())
					{
						OcrScreen.fileAccess.delete();
					}
					OcrScreen.fileAccess.create();
					OutputStream stream = OcrScreen.fileAccess.openOutputStream();
					stream.write(s.getBytes("UTF-8"));
					stream.close();
					OcrScreen.fileAccess.close();
				}
				// the text field cannot hold more than its maximum size
				if (s.length() > HelloWorld.hw.start.getMaxSize())
				{
					s = s.substring(0, HelloWorld.hw.start.getMaxSize());
				}
				HelloWorld.hw.start.setString(s);
				// The same, possibly shortened, text fills both the start and destination fields.
				HelloWorld.hw.destination.setString(s);
				HelloWorld.hw.setCurrent(HelloWorld.hw.speechForm);
				return;
			} catch (Exception ex)
			{
				ex.printStackTrace();
				// Failures return to the file list with the exception text in an alert.
				HelloWorld.hw.setCurrent(owner.fileList);
				HelloWorld.hw.alert("", ex.toString(), owner.fileList);
				return;
			}
		}

		// Same translation and file write as the command above, but it shows the file list before
		// writing and nothing on the speech form.
		if (HelloWorld.hw.fb.selectedCommand == owner.fileManagerItem)
		{
			try
			{
				TtsPlayer.instance.writeRecord("***to123", "" + owner.toLanguageList.getSelectedIndex());
				String s = owner.translateFile(owner.outputFile, "ru",
						(String) HelloWorld.hw.getList().get(owner.toLanguageList.getItem(owner.toLanguageList.getSelectedIndex())));
				Translator.charsTranslated += s.length();
				HelloWorld.hw.setCurrent(owner.fileList);
				if (!HelloWorld.reallyNull(s))
				{
					OcrScreen.fileAccess.open(owner.outputFile + "_"
							+ (String) HelloWorld.hw.getList().get(owner.toLanguageList.getItem(owner.toLanguageList.getSelectedIndex()))
							+ ".txt", Connector.READ_WRITE);
					if (OcrScreen.fileAccess.exists())
					{
						OcrScreen.fileAccess.delete();
					}
					OcrScreen.fileAccess.create();
					OutputStream stream = OcrScreen.fileAccess.openOutputStream();
					stream.write(s.getBytes("UTF-8"));
					stream.close();
					OcrScreen.fileAccess.close();
				}
				return;
			} catch (Exception ex)
			{
				ex.printStackTrace();
				HelloWorld.hw.setCurrent(owner.fileList);
				HelloWorld.hw.alert("", ex.toString(), owner.fileList);
				return;
			}
		}

		// Select on the file list opens an entry: folders and parent links are entered, and files
		// are handled by their lower-cased extension.
		if (HelloWorld.hw.fb.selectedCommand == MainMenu.selectCommand && HelloWorld.hw.fb.selectedScreen == owner.fileList)
		{
			int index = owner.fileList.getSelectedIndex();
			owner.entryName = owner.fileList.getString(index);
			if (!owner.entryName.endsWith("/") && !owner.entryName.endsWith(".."))
			{
				// While fb.lastSelected is the alert screen, that is while a work folder is being
				// chosen, selecting a file does nothing.
				if (HelloWorld.hw.fb.lastSelected != HelloWorld.hw.alertScreen)
				{
					// Without logEnabled every file type is refused with an alert over fileList.
					if (!owner.logEnabled)
					{
						HelloWorld.hw.alert("",
								HelloWorld.hw.locale("\u041d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u043e \u0432 \u0431\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u043e\u0439 \u0432\u0435\u0440\u0441\u0438\u0438"),
								owner.fileList, 0);
						return;
					}
					if (StringUtils.toLowerCase(owner.entryName).endsWith(".txt"))
					{
						owner.mainForm = null;
						// A text file gets a fresh form with back, speak and translate; its lists
						// are made only when speak or translate is first pressed.
						owner.mainForm = new ConsoleScreen("TextProcessor");
						owner.mainForm.addCommand(owner.backItem);
						owner.mainForm.addCommand(OcrScreen.getSpeakCommand(owner));
						owner.mainForm.addCommand(HelloWorld.hw.translate);
						owner.mainForm.setListener(HelloWorld.hw.fb);
						owner.mainForm.append(owner.entryName);
						HelloWorld.hw.setCurrent(owner.mainForm);
						return;
					}
					if (StringUtils.toLowerCase(owner.entryName).endsWith(".doc") || StringUtils.toLowerCase(owner.entryName).endsWith(".pdf")
							|| StringUtils.toLowerCase(owner.entryName).endsWith(".rtf") || StringUtils.toLowerCase(owner.entryName).endsWith(".xls")
							|| StringUtils.toLowerCase(owner.entryName).endsWith(".ppt"))
					{
						// Documents keep their full path in outputFile for translateFile and get a
						// form with only a target list, since translation uses ru as its source.
						owner.outputFile = owner.currentPath + owner.entryName;
						owner.mainForm = null;
						owner.mainForm = new ConsoleScreen("DocTranslate");
						owner.mainForm.addCommand(owner.backItem);
						owner.mainForm.addCommand(owner.translatorItem);
						owner.mainForm.addCommand(owner.fileManagerItem);
						String[] sortedKeys = HelloWorld.hw.getSortedKeys();
						Image[] images = new Image[HelloWorld.hw.getSortedKeys().length];
						for (int i = 0; i < images.length; i++)
						{
							try
							{
								images[i] = HelloWorld.hw.loadimage("/countries/"
										+ ((String) HelloWorld.hw.getList().get(sortedKeys[i])).toUpperCase() + ".png");
							} catch (Exception ex)
							{
							}
						}
						owner.toLanguageList = new ChoiceGroup(HelloWorld.hw.locale("\u041d\u0430"), Choice.POPUP, sortedKeys, images);
						owner.toLanguageList.setSelected(HelloWorld.hw.pos("en"), true);
						try
						{
							// Restores the saved target index; an out-of-range index throws and
							// the catch keeps the English default.
							if (TtsPlayer.hasRecord("***to123"))
							{
								int savedIndex = Integer.parseInt(TtsPlayer.readRecord("***to123"));
								boolean[] flags = new boolean[owner.toLanguageList.size()];
								flags[savedIndex] = true;
								owner.toLanguageList.setSelectedFlags(flags);
							}
						} catch (Exception ex)
						{
						}
						owner.mainForm.append(owner.toLanguageList);
						owner.mainForm.setListener(HelloWorld.hw.fb);
						HelloWorld.hw.setCurrent(owner.mainForm);
						return;
					}
					if (StringUtils.toLowerCase(owner.entryName).endsWith(".jpg") || StringUtils.toLowerCase(owner.entryName).endsWith(".jpeg")
							|| StringUtils.toLowerCase(owner.entryName).endsWith(".gif") || StringUtils.toLowerCase(owner.entryName).endsWith(".png")
							|| StringUtils.toLowerCase(owner.entryName).endsWith(".bmp") || StringUtils.toLowerCase(owner.entryName).endsWith(".dcx")
							|| StringUtils.toLowerCase(owner.entryName).endsWith(".tif") || StringUtils.toLowerCase(owner.entryName).endsWith(".tiff"))
					{
						// Images keep their full path in outputFile, used by recognition and by
						// waitForTask's output name.
						owner.outputFile = owner.currentPath + owner.entryName;
						try
						{
							owner.mainForm = null;
							owner.mainForm = new ConsoleScreen("ABBYY OCR SDK");
							owner.mainForm.addCommand(owner.qrItem);
							owner.mainForm.addCommand(owner.recognizeItem);
							owner.mainForm.addCommand(owner.backItem);
							try
							{
								// If the image cannot be loaded, the form is still built, but
								// without the image, the view command or the QR command.
								try
								{
									// fileAccess is created lazily only here; the other branches
									// use it as it already exists.
									if (OcrScreen.fileAccess == null)
									{
										OcrScreen.fileAccess = FileAccessFactory.getInstance();
									}
									// The file is opened with READ, not the READ_WRITE used where
									// files are written, because it is only read.
									OcrScreen.fileAccess.open(owner.currentPath + owner.entryName, Connector.READ);
									InputStream stream = OcrScreen.fileAccess.openInputStream();
									byte[] bs = new byte[(int) OcrScreen.fileAccess.fileSize()];
									stream.read(bs);
									stream.close();
									OcrScreen.fileAccess.close();
									// The image is decoded from the read bytes, shown on the form,
									// and the view command is added only after that succeeds.
									owner.snapshotImage = Image.createImage(bs, 0, bs.length);
									owner.mainForm.append(owner.snapshotImage);
									owner.mainForm.addCommand(OcrScreen.getViewImageCommand(owner));
								} catch (Exception ex)
								{
									// Without a loaded image, the QR command is removed and the
									// rest of the form is still built.
									owner.mainForm.removeCommand(owner.qrItem);
								}
								// each line is "<code> <language name>"
								String[] lines = StringUtils.split(owner.readResource("res/ocrlang.txt"), "\n");
								Vector vector = new Vector();
								if (owner.languageNames == null)
								{
									owner.languageNames = new Hashtable();
								}
								// The map is cleared before refilling, so only the names of the
								// current resource stay.
								owner.languageNames.clear();
								for (int i = 0; i < lines.length; i++)
								{
									// A line without a space is skipped. The trimmed text after
									// the first space is the display name and maps to the text
									// before it, e.g. "eng English" gives key "English" and value
									// "eng".
									int space = lines[i].indexOf(" ");
									if (space != -1)
									{
										vector.addElement(lines[i].substring(space, lines[i].length()).trim());
										owner.languageNames.put(lines[i].substring(space, lines[i].length()).trim(),
												lines[i].substring(0, space).trim());
									}
								}
								// Names keep the resource order, which is the order the saved
								// "***cg123" index refers to.
								String[] names = new String[vector.size()];
								vector.copyInto(names);
								vector.removeAllElements();
								owner.languageList = new ChoiceGroup(HelloWorld.hw.locale("\u042f\u0437\u044b\u043a \u043d\u0430 \u0438\u0437\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u0438/\u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0435"),
										Choice.POPUP, names, null);
								owner.mainForm.append(owner.languageList);
								String[] sortedKeys = HelloWorld.hw.getSortedKeys();
								Image[] images = new Image[HelloWorld.hw.getSortedKeys().length];
								for (int i = 0; i < images.length; i++)
								{
									try
									{
										images[i] = HelloWorld.hw.loadimage("/countries/"
												+ ((String) HelloWorld.hw.getList().get(sortedKeys[i])).toUpperCase() + ".png");
									} catch (Exception ex)
									{
									}
								}
								// Ten text types in fixed order; the saved "***texttype" flags map
								// onto them by position.
								owner.textTypeList = new ChoiceGroup(HelloWorld.hw.locale("\u0422\u0438\u043f \u0442\u0435\u043a\u0441\u0442\u0430"),
										Choice.MULTIPLE,
										new String[]{"normal", "typewriter", "matrix", "index", "handprinted", "ocrA",
										"ocrB", "e13b", "cmc7", "gothic"}, null);
								Image image;
								try
								{
									image = Image.createImage("/res/help.png");
								} catch (Exception ex)
								{
									image = null;
								}
								owner.helpButton = new IconTextItem(HelloWorld.hw.locale("\u041f\u043e\u043c\u043e\u0449\u044c") + "\n", image, 17, Item.HYPERLINK);
								owner.helpButton.addCommand(owner.okItem);
								owner.helpButton.setDefaultCommand(owner.okItem);
								owner.mainForm.append(owner.helpButton);
								owner.helpButton.setListener(HelloWorld.hw.fb);
								// The help item starts hidden; okItem is its default command,
								// handled by fb.
								owner.helpVisible = false;
								owner.outputArea = new StringItem("", "");
								owner.mainForm.append(owner.outputArea);
								owner.mainForm.append(owner.textTypeList);
								try
								{
									if (TtsPlayer.hasRecord("***texttype"))
									{
										// Restores checks by position: a stored "true,false,true"
										// checks items 0 and 2. An error here, such as a saved
										// index past the list, is swallowed and the defaults stay.
										String[] stored = StringUtils.split(TtsPlayer.readRecord("***texttype"), ",");
										boolean[] flags = new boolean[owner.textTypeList.size()];
										for (int i = 0; i < stored.length; i++)
										{
											if (stored[i].equals("true"))
											{
												flags[i] = true;
											}
										}
										owner.textTypeList.setSelectedFlags(flags);
									}
									if (TtsPlayer.hasRecord("***cg123"))
									{
										int savedIndex = Integer.parseInt(TtsPlayer.readRecord("***cg123"));
										boolean[] flags = new boolean[owner.languageList.size()];
										flags[savedIndex] = true;
										owner.languageList.setSelectedFlags(flags);
									}
								} catch (Exception ex)
								{
								}
								owner.mainForm.setListener(HelloWorld.hw.fb);
							} catch (Exception ex)
							{
								ex.printStackTrace();
							}
							// The form is shown even when part of its setup failed and was
							// printed.
							HelloWorld.hw.setCurrent(owner.mainForm);
							return;
						} catch (Exception ex)
						{
							// A failure outside the inner setup, such as creating the form,
							// returns to the file list.
							HelloWorld.hw.setCurrent(owner.fileList);
							return;
						}
					}
					// Recordings are processed by fb on a new thread, which reads the entryName
					// set above.
					if (StringUtils.toLowerCase(owner.entryName).endsWith(".amr"))
					{
						new Thread(HelloWorld.hw.fb).start();
						return;
					}
					if (StringUtils.toLowerCase(owner.entryName).endsWith(".3gp"))
					{
						// Videos keep their full path in outputFile before showVideoProcess builds
						// their screen.
						owner.outputFile = owner.currentPath + owner.entryName;
						owner.showVideoProcess();
						return;
					}
				}
			} else
			{
				// Folder entries and ".." change directory from the current path and refill the
				// file list.
				OcrScreen.changeDirectory(owner, owner.entryName);
				OcrScreen.listDirectory(owner);
			}
		}
	}
}
