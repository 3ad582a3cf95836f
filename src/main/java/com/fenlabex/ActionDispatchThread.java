package com.fenlabex;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

import unnamed.BitmapSource;
import unnamed.ChoiceBox;
import unnamed.DecodeException;
import unnamed.DecodeResult;
import unnamed.FileConnectionManager;
import unnamed.FormScreen;
import unnamed.IconTextItem;
import unnamed.ImageBinarizer;
import unnamed.LabelItem;
import unnamed.ListScreen;
import unnamed.Logger;
import unnamed.OcrClient;
import unnamed.OcrTask;
import unnamed.ProcessingSettings;
import unnamed.QrDecoder;
import unnamed.SpeechRecognizer;
import unnamed.StringUtils;
import unnamed.TtsPlayer;

/**
 * Runs one command on its own thread, so blocking network and file work stays off the UI thread.
 * It reads HelloWorld.hw.fb.command and fb.displayable when run starts. Branches are tested in
 * order. A branch that does not return lets the later tests run too.
 */
final class ActionDispatchThread extends Thread
{
	private final OcrScreen owner;

	ActionDispatchThread(OcrScreen owner) {
		this.owner = owner;
	}

	public final void run()
	{
		// "Up" on the file list goes back to the media menu. When lastSelected is alertScreen, the
		// list is instead being used to pick a work folder.
		if (HelloWorld.hw.fb.command == owner.upItem && HelloWorld.hw.fb.displayable == owner.fileList)
		{
			if (owner.lastSelected != HelloWorld.hw.alertScreen)
			{
				HelloWorld.hw.setCurrent(owner.mediaMenu);
				return;
			}
			// folder creation query
			try
			{
				// A failure while creating or saving the folder is ignored. The path is still
				// reset and the previous screen is still restored.
				try
				{
					// Example: currentPath "/data/" and MIDlet-Name "App" give "/data/App/". An
					// existing directory is reused; otherwise one is created.
					OcrScreen.fileStore.open(owner.currentPath + HelloWorld.hw.getAppProperty("MIDlet-Name") + "/", 3);
					if (OcrScreen.fileStore.exists() && OcrScreen.fileStore.isDirectory())
					{
						OcrScreen.fileStore.close();
					} else
					{
						OcrScreen.fileStore.mkdir();
					}
					HelloWorld.hw.workfolder.setText(owner.currentPath + HelloWorld.hw.getAppProperty("MIDlet-Name") + "/");
					// The chosen work folder is persisted under "***folder".
					TtsPlayer.instance.writeRecord("***folder", owner.currentPath + HelloWorld.hw.getAppProperty("MIDlet-Name") + "/");
				} catch (Exception c)
				{
				}
				// Reset so the next browse starts from the root.
				owner.currentPath = "/";
				HelloWorld.hw.setCurrent(owner.lastSelected);
				return;
			} catch (Exception exce)
			{
				exce.printStackTrace();
			}
		}

		if (HelloWorld.hw.fb.command == owner.qrItem && HelloWorld.hw.fb.displayable == owner.form)
		{
			try
			{
				ImageLuminanceSource source = new ImageLuminanceSource(owner, owner.image);
				BitmapSource bitmap = new BitmapSource(new ImageBinarizer(source));
				DecodeResult result = new QrDecoder().decode(bitmap);
				HelloWorld.hw.start.setText(result.getText());
				HelloWorld.hw.setCurrent(HelloWorld.hw.textScreen);
			} catch (DecodeException ex)
			{
				HelloWorld.hw.alert("", "Not QR", owner.form);
			}
		}

		if (HelloWorld.hw.fb.command == owner.upItem && HelloWorld.hw.fb.displayable == owner.mediaMenu)
		{
			HelloWorld.hw.setCurrent(HelloWorld.hw.menu);
			return;
		}

		// Index 0 browses files from the root, and index 1 opens capture.
		if (HelloWorld.hw.fb.command == ListScreen.SELECT_COMMAND && HelloWorld.hw.fb.displayable == owner.mediaMenu)
		{
			int index = owner.mediaMenu.getSelectedIndex();
			if (index == 0)
			{
				owner.currentPath = "/";
				OcrScreen.changeDirectory(owner, "/");
				OcrScreen.listDirectory(owner);
				HelloWorld.hw.setCurrent(owner.fileList);
			}
			if (index == 1)
			{
				owner.showCapture();
			}
			return;
		}

		// This is not tied to one screen; any playCommand plays the .mp3 that belongs to the
		// selected text file.
		if (HelloWorld.hw.fb.command == owner.playCommand)
		{
			try
			{
				// the spoken audio lies next to the text file with an .mp3 extension
				String audioPath = StringUtils.replace(owner.currentPath + owner.selectedName, ".txt", ".mp3");
				// TtsPlayer is stopped before the new player is created.
				TtsPlayer.instance.stop();
				OcrScreen.setPlayer(owner, Manager.createPlayer("file://" + audioPath));
				// The player is realized and prefetched before start, and fb is added as a
				// listener so it receives the player's events.
				OcrScreen.getPlayer(owner).realize();
				OcrScreen.getPlayer(owner).prefetch();
				OcrScreen.getPlayer(owner).addPlayerListener(HelloWorld.hw.fb);
				OcrScreen.getPlayer(owner).start();
				VolumeControl control = (VolumeControl) OcrScreen.getPlayer(owner).getControl("VolumeControl");
				// 100 is the top of the VolumeControl range, which runs from 0 to 100.
				control.setLevel(100);
				return;
			} catch (Exception ex)
			{
				Logger.log("player2 " + ex.toString());
				HelloWorld.hw.alert(HelloWorld.hw.locale(""),
						HelloWorld.hw.locale("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u044c \u0430\u0443\u0434\u0438\u043e"),
						owner.form);
			}
		}

		if (HelloWorld.hw.fb.command == OcrScreen.getViewImageCommand(owner) && HelloWorld.hw.fb.displayable == owner.form)
		{
			try
			{
				owner.imageViewer = new ImageViewer(owner, owner.image);
				HelloWorld.hw.setCurrent(owner.imageViewer);
				return;
			} catch (Exception ex)
			{
				owner.form.append(ex.toString() + "\n");
			}
		}

		if (HelloWorld.hw.fb.command == owner.toMenuCommand)
		{
			HelloWorld.hw.setCurrent(owner.mediaMenu);
		}

		// The cached data is dropped and a collection is requested before returning to the list.
		// There is no return, so the later tests still run.
		if (HelloWorld.hw.fb.command == owner.backCommand)
		{
			owner.cachedData = null;
			System.gc();
			HelloWorld.hw.setCurrent(owner.fileList);
		}

		if (HelloWorld.hw.fb.command == owner.swapCommand)
		{
			try
			{
				// Both indices are read before either is set, so the two selections trade places.
				int targetIndex = owner.targetLanguage.getSelectedIndex();
				int sourceIndex = owner.sourceLanguage.getSelectedIndex();
				owner.sourceLanguage.setSelectedIndex(targetIndex, true);
				owner.targetLanguage.setSelectedIndex(sourceIndex, true);
				HelloWorld.hw.setCurrent(owner.form);
				return;
			} catch (Exception ex)
			{
				HelloWorld.hw.print(getClass().getName() + ":" + ex.toString());
				return;
			}
		}

		// The OCR client is created once and reused. Its applicationId and password are read only
		// when it is created, so later edits to those fields take no effect until a new client
		// exists.
		if (HelloWorld.hw.fb.command == owner.recognizeCommand)
		{
			owner.form.setCommandListener(HelloWorld.hw.fb);
			if (OcrScreen.getOcrClient(owner) == null)
			{
				OcrScreen.setOcrClient(owner, new OcrClient());
				OcrScreen.getOcrClient(owner).applicationId = HelloWorld.hw.abbylogin.getString();
				OcrScreen.getOcrClient(owner).password = HelloWorld.hw.abbykey.getString();
			}
			ProcessingSettings settings = new ProcessingSettings();
			// ocrLanguages maps the display name to the code; it is filled when an image is
			// opened.
			settings.setLanguage((String) owner.ocrLanguages.get(owner.ocrLanguage.getString(owner.ocrLanguage.getSelectedIndex())));
			String textTypes = "";
			String flags = "";
			boolean[] selected = new boolean[owner.textType.size()];
			owner.textType.getSelectedFlags(selected);
			// Example: entries normal, typewriter, matrix with flags true, false, true give
			// flagList "true,false,true" and typeList "normal,matrix". If nothing is selected, the
			// type list falls back to "normal".
			for (int i = 0; i < selected.length; i++)
			{
				if (selected[i])
				{
					flags = flags + "true,";
					textTypes = textTypes + owner.textType.getString(i) + ",";
				} else
				{
					flags = flags + "false,";
				}
			}
			if (textTypes.equals(""))
			{
				textTypes = "normal,";
			}
			// Both strings end with a comma here, and the substring drops it.
			String typeList = textTypes.substring(0, textTypes.length() - 1);
			String flagList = flags.substring(0, flags.length() - 1);
			// The flags are stored by position and read back by index when the next image form is
			// built, so the order of the textType entries must stay fixed.
			TtsPlayer.instance.writeRecord("***texttype", flagList);
			settings.setTextTypes(typeList);
			try
			{
				owner.statusItem = new LabelItem("", "");
				owner.form.append(owner.statusItem);
				owner.statusItem.setText(HelloWorld.hw.locale("\u0412\u044b\u0433\u0440\u0443\u0437\u043a\u0430...") + "\n");
				// process blocks this thread until the task is done. Example: the result for
				// "/p/scan.jpg" is saved as "/p/scan.txt".
				OcrTask task = OcrScreen.getOcrClient(owner).process(owner.selectedPath, settings);
				OcrScreen.saveOcrResult(owner, task,
						owner.selectedPath.substring(0, owner.selectedPath.lastIndexOf('.')) + ".txt");
				// This index refers to the ocrLanguage list in the order of the lines in
				// res/ocrlang.txt.
				TtsPlayer.instance.writeRecord("***cg123", "" + owner.ocrLanguage.getSelectedIndex());
				// the user left for this screen while waiting, so the result is not shown
				if (HelloWorld.hw.display.getCurrent() == HelloWorld.hw.abortScreen)
				{
					return;
				}
				HelloWorld.hw.start.setText(OcrScreen.getOcrClient(owner).getResultText());
				HelloWorld.hw.setCurrent(HelloWorld.hw.textScreen);
				return;
			} catch (Exception ex)
			{
				owner.form.append(ex.toString());
				return;
			}
		}

		// Results are cached next to the recording as "<name>_<code>.txt", where the code comes
		// from getList for the chosen language. Example: "rec.amr" with source "en" and target
		// "de" gives "rec_en.txt", "rec_de.txt" and "rec_de.mp3". An existing cache file is read
		// in place of calling the recognizer or the translator again.
		if (HelloWorld.hw.fb.command == owner.processAudioCommand)
		{
			try
			{
				int index = owner.fileList.getSelectedIndex();
				owner.selectedName = owner.fileList.getString(index);
				// The chosen languages are saved by list index and restored from these keys the
				// next time the pickers are built.
				TtsPlayer.instance.writeRecord("***from123", "" + owner.sourceLanguage.getSelectedIndex());
				TtsPlayer.instance.writeRecord("***to123", "" + owner.targetLanguage.getSelectedIndex());
				owner.form.append(HelloWorld.hw.locale("\u041e\u0431\u0440\u0430\u0431\u0430\u0442\u044b\u0432\u0430\u0435\u043c...") + "\n");
				// recognized text is cached next to the recording
				OcrScreen.fileStore.open(StringUtils.replace(owner.currentPath + owner.selectedName, ".amr",
						"_" + (String) HelloWorld.hw.getList().get(owner.sourceLanguage.getString(owner.sourceLanguage.getSelectedIndex())) + ".txt"), 3);
				String s;
				if (!OcrScreen.fileStore.exists())
				{
					s = SpeechRecognizer.instance.recognize(owner.currentPath + owner.selectedName,
							(String) HelloWorld.hw.getList().get(owner.sourceLanguage.getString(owner.sourceLanguage.getSelectedIndex()))).trim();
				} else
				{
					InputStream stream = OcrScreen.fileStore.openInputStream();
					byte[] bs = new byte[(int) OcrScreen.fileStore.fileSize()];
					stream.read(bs);
					stream.close();
					s = StringUtils.decode(bs, "UTF-8");
				}
				OcrScreen.fileStore.close();
				if (!HelloWorld.reallyNull(s))
				{
					owner.form.append(s + "\n");
					String s1 = (String) HelloWorld.hw.getList().get(owner.targetLanguage.getString(owner.targetLanguage.getSelectedIndex()));
					String s2 = (String) HelloWorld.hw.getList().get(owner.sourceLanguage.getString(owner.sourceLanguage.getSelectedIndex()));
					owner.form.append(HelloWorld.hw.locale("\u041fe\u0440\u0435\u0432\u043e\u0434\u0438\u043c...") + "\n");
					OcrScreen.fileStore.open(StringUtils.replace(owner.currentPath + owner.selectedName, ".amr",
							"_" + (String) HelloWorld.hw.getList().get(owner.sourceLanguage.getString(owner.sourceLanguage.getSelectedIndex())) + ".txt"), 3);
					// The text cache is created only when it is missing, so an existing file is
					// never overwritten.
					if (!OcrScreen.fileStore.exists())
					{
						OcrScreen.fileStore.create();
						OutputStream stream = OcrScreen.fileStore.openOutputStream();
						stream.write(s.getBytes("UTF-8"));
						stream.close();
					}
					OcrScreen.fileStore.close();
					OcrScreen.fileStore.open(StringUtils.replace(owner.currentPath + owner.selectedName, ".amr",
							"_" + (String) HelloWorld.hw.getList().get(owner.targetLanguage.getString(owner.targetLanguage.getSelectedIndex())) + ".txt"), 3);
					String s3;
					if (!OcrScreen.fileStore.exists())
					{
						s3 = HelloWorld.hw.translate(s, s2, s1);
					} else
					{
						InputStream stream = OcrScreen.fileStore.openInputStream();
						byte[] bs = new byte[(int) OcrScreen.fileStore.fileSize()];
						stream.read(bs);
						stream.close();
						s3 = StringUtils.decode(bs, "UTF-8");
					}
					OcrScreen.fileStore.close();
					// From here on, file names are built from baseName, not from the selected list
					// entry.
					owner.selectedName = owner.baseName;
					OcrScreen.fileStore.open(StringUtils.replace(owner.currentPath + owner.selectedName, ".amr",
							"_" + (String) HelloWorld.hw.getList().get(owner.targetLanguage.getString(owner.targetLanguage.getSelectedIndex())) + ".txt"), 3);
					if (!OcrScreen.fileStore.exists())
					{
						OcrScreen.fileStore.create();
						OutputStream stream = OcrScreen.fileStore.openOutputStream();
						stream.write(s3.getBytes("UTF-8"));
						stream.close();
					}
					OcrScreen.fileStore.close();
					owner.form.append(HelloWorld.hw.locale("\u041e\u0431\u0440\u0430\u0431\u0430\u0442\u044b\u0432\u0430\u0435\u043c...") + "\n");
					try
					{
						String s4 = s3;
						if (s3.length() > 32)
						{
							new StringBuffer().append(s4.substring(0, 32)).append(".mp3").toString();
						}
						// lastError is checked after request and again after download. A non-empty
						// value stops the speech step with an alert on fileList.
						TtsPlayer.instance.request(s3, s1);
						if (!OcrScreen.isEmpty(TtsPlayer.instance.lastError))
						{
							HelloWorld.hw.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(TtsPlayer.instance.lastError), owner.fileList);
							return;
						}
						TtsPlayer.instance.download();
						if (!OcrScreen.isEmpty(TtsPlayer.instance.lastError))
						{
							System.out.println("7777");
							HelloWorld.hw.setCurrent(owner.fileList);
							if (!OcrScreen.isEmpty(TtsPlayer.instance.lastError))
							{
								HelloWorld.hw.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(TtsPlayer.instance.lastError),
										owner.fileList);
								return;
							}
							HelloWorld.hw.alert(HelloWorld.hw.locale(""),
									HelloWorld.hw.locale("\u041d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e \u0441\u043a\u0430\u0437\u0430\u0442\u044c"),
									owner.fileList);
							return;
						}
						OcrScreen.fileStore.open(StringUtils.replace(owner.currentPath + owner.selectedName, ".amr",
								"_" + (String) HelloWorld.hw.getList().get(owner.targetLanguage.getString(owner.targetLanguage.getSelectedIndex())) + ".mp3"), 3);
						// The .mp3 is always replaced here, unlike the .txt caches.
						if (OcrScreen.fileStore.exists())
						{
							OcrScreen.fileStore.delete();
						}
						OcrScreen.fileStore.create();
						OutputStream stream = OcrScreen.fileStore.openOutputStream();
						stream.write(TtsPlayer.instance.audio.toByteArray());
						stream.close();
						OcrScreen.fileStore.close();
						owner.form.append(HelloWorld.hw.locale("\u0413\u043e\u0442\u043e\u0432\u043e!") + "\n");
					} catch (Exception ex)
					{
					}
				} else
				{
					HelloWorld.hw.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(SpeechRecognizer.instance.lastError), owner.form, 0);
				}
				HelloWorld.hw.setCurrent(owner.fileList);
				return;
			} catch (Exception ex)
			{
				HelloWorld.hw.setCurrent(owner.fileList);
				HelloWorld.hw.alert("", ex.toString(), owner.fileList);
				return;
			}
		}

		if (HelloWorld.hw.fb.command == owner.processVideoCommand)
		{
			try
			{
				int index = owner.fileList.getSelectedIndex();
				owner.selectedName = owner.fileList.getString(index);
				TtsPlayer.instance.writeRecord("***from123", "" + owner.sourceLanguage.getSelectedIndex());
				TtsPlayer.instance.writeRecord("***to123", "" + owner.targetLanguage.getSelectedIndex());
				owner.form.append(HelloWorld.hw.locale("\u041e\u0431\u0440\u0430\u0431\u0430\u0442\u044b\u0432\u0430\u0435\u043c \u0432\u0438\u0434\u0435\u043e...") + "\n");
				if (!owner.extractAudio(owner.currentPath + owner.selectedName))
				{
					HelloWorld.hw.setCurrent(owner.fileList);
					HelloWorld.hw.alert("",
							HelloWorld.hw.locale("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0438\u0437\u0432\u043b\u0435\u0447\u044c \u0437\u0432\u0443\u043a"),
							owner.fileList);
					return;
				}
				owner.form.append(HelloWorld.hw.locale("\u041e\u0431\u0440\u0430\u0431\u0430\u0442\u044b\u0432\u0430\u0435\u043c \u0437\u0432\u0443\u043a...") + "\n");
				OcrScreen.fileStore.open(StringUtils.replace(owner.currentPath + owner.selectedName, ".3gp",
						"_" + (String) HelloWorld.hw.getList().get(owner.sourceLanguage.getString(owner.sourceLanguage.getSelectedIndex())) + ".txt"), 3);
				String s;
				// Unlike the audio-file branch, the recognized text is written to the cache before
				// it is checked.
				if (!OcrScreen.fileStore.exists())
				{
					OcrScreen.fileStore.close();
					// the extracted soundtrack is recognized from the .amr file beside the video
					s = SpeechRecognizer.instance.recognize(StringUtils.replace(owner.currentPath + owner.selectedName, ".3gp", ".amr"),
							(String) HelloWorld.hw.getList().get(owner.sourceLanguage.getString(owner.sourceLanguage.getSelectedIndex())));
					OcrScreen.fileStore.open(StringUtils.replace(owner.currentPath + owner.selectedName, ".3gp",
							"_" + (String) HelloWorld.hw.getList().get(owner.sourceLanguage.getString(owner.sourceLanguage.getSelectedIndex())) + ".txt"), 3);
					System.out.println(OcrScreen.fileStore.create());
					OutputStream stream = OcrScreen.fileStore.openOutputStream();
					System.out.println("os " + (stream == null));
					stream.write(s.getBytes("UTF-8"));
					stream.close();
				} else
				{
					InputStream stream = OcrScreen.fileStore.openInputStream();
					byte[] bs = new byte[(int) OcrScreen.fileStore.fileSize()];
					stream.read(bs);
					stream.close();
					s = StringUtils.decode(bs, "UTF-8");
				}
				OcrScreen.fileStore.close();
				if (!HelloWorld.reallyNull(s))
				{
					String s1 = (String) HelloWorld.hw.getList().get(owner.targetLanguage.getString(owner.targetLanguage.getSelectedIndex()));
					String s2 = (String) HelloWorld.hw.getList().get(owner.sourceLanguage.getString(owner.sourceLanguage.getSelectedIndex()));
					String sourceBase = owner.baseName;
					OcrScreen.fileStore.open(StringUtils.replace(owner.currentPath + sourceBase, ".3gp",
							"_" + (String) HelloWorld.hw.getList().get(owner.sourceLanguage.getString(owner.sourceLanguage.getSelectedIndex())) + ".txt"), 3);
					if (!OcrScreen.fileStore.exists())
					{
						OcrScreen.fileStore.create();
						OutputStream stream = OcrScreen.fileStore.openOutputStream();
						stream.write(s.getBytes("UTF-8"));
						stream.close();
					}
					OcrScreen.fileStore.close();
					OcrScreen.fileStore.open(StringUtils.replace(owner.currentPath + sourceBase, ".3gp",
							"_" + (String) HelloWorld.hw.getList().get(owner.targetLanguage.getString(owner.targetLanguage.getSelectedIndex())) + ".txt"), 3);
					String s3;
					if (!OcrScreen.fileStore.exists())
					{
						s3 = HelloWorld.hw.translate(s, s2, s1);
					} else
					{
						InputStream stream = OcrScreen.fileStore.openInputStream();
						byte[] bs = new byte[(int) OcrScreen.fileStore.fileSize()];
						stream.read(bs);
						stream.close();
						s3 = StringUtils.decode(bs, "UTF-8");
					}
					OcrScreen.fileStore.close();
					String targetBase = owner.baseName;
					OcrScreen.fileStore.open(StringUtils.replace(owner.currentPath + targetBase, ".3gp",
							"_" + (String) HelloWorld.hw.getList().get(owner.targetLanguage.getString(owner.targetLanguage.getSelectedIndex())) + ".txt"), 3);
					if (!OcrScreen.fileStore.exists())
					{
						OcrScreen.fileStore.create();
						OutputStream stream = OcrScreen.fileStore.openOutputStream();
						stream.write(s3.getBytes("UTF-8"));
						stream.close();
					}
					OcrScreen.fileStore.close();
					owner.form.append(HelloWorld.hw.locale("\u041e\u0431\u0440\u0430\u0431\u0430\u0442\u044b\u0432\u0430\u0435\u043c...") + "\n");
					try
					{
						OcrScreen.fileStore.open(StringUtils.replace(owner.currentPath + targetBase, ".3gp",
								"_" + (String) HelloWorld.hw.getList().get(owner.targetLanguage.getString(owner.targetLanguage.getSelectedIndex())) + ".mp3"), 3);
						// Unlike the audio-file branch, an existing .mp3 is kept here and nothing
						// is synthesized again.
						if (!OcrScreen.fileStore.exists())
						{
							OcrScreen.fileStore.close();
							OcrScreen.fileStore.open(StringUtils.replace(owner.currentPath + targetBase, ".3gp",
									"_" + (String) HelloWorld.hw.getList().get(owner.targetLanguage.getString(owner.targetLanguage.getSelectedIndex())) + ".mp3"), 3);
							OcrScreen.fileStore.create();
							OutputStream stream = OcrScreen.fileStore.openOutputStream();
							String s4 = s3;
							// speech is synthesized in pieces of at most 100 characters
							if (s3.length() > 100)
							{
								while (s3.length() > 100)
								{
									// split at the last space, or at 100 characters when there is none
									int cut = s3.lastIndexOf(32, 100);
									if (cut <= 0)
									{
										cut = 100;
									}
									String s5 = s3.substring(0, cut);
									s3 = s3.substring(s5.length(), s3.length());
									byte[] bs = TtsPlayer.instance.synthesize(s5,
											(String) HelloWorld.hw.getList().get(owner.targetLanguage.getString(owner.targetLanguage.getSelectedIndex())));
									// A piece whose synthesis returns null is skipped, so the file
									// still gets the audio of the other pieces.
									if (bs != null)
									{
										stream.write(bs);
									}
								}
								byte[] bs = TtsPlayer.instance.synthesize(s3,
										(String) HelloWorld.hw.getList().get(owner.targetLanguage.getString(owner.targetLanguage.getSelectedIndex())));
								if (bs != null)
								{
									stream.write(bs);
								}
							} else
							{
								byte[] bs = TtsPlayer.instance.synthesize(s4,
										(String) HelloWorld.hw.getList().get(owner.targetLanguage.getString(owner.targetLanguage.getSelectedIndex())));
								if (bs != null)
								{
									stream.write(bs);
								}
							}
							stream.close();
						}
						OcrScreen.fileStore.close();
					} catch (Exception ex)
					{
						System.out.println(getClass().getName() + ":" + ex.toString());
					}
					owner.form.append(HelloWorld.hw.locale("\u0413\u043e\u0442\u043e\u0432\u043e!") + "\n");
					TextViewer viewer = new TextViewer(s3);
					HelloWorld.hw.setCurrent(viewer);
					viewer.start();
					return;
				}
				HelloWorld.hw.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(SpeechRecognizer.instance.lastError), owner.form);
				return;
			} catch (Exception ex)
			{
				ex.printStackTrace();
				HelloWorld.hw.setCurrent(owner.fileList);
				HelloWorld.hw.alert("", ex.toString(), owner.fileList);
				return;
			}
		}

		// The first press shows the language pickers, and the second translates. languagesShown is
		// shared with the speak command, so the other command is removed while the pickers are
		// shown.
		if (HelloWorld.hw.fb.command == HelloWorld.hw.translate)
		{
			// a second press runs the translation with the chosen languages
			if (owner.languagesShown)
			{
				owner.languagesShown = false;
				owner.translateText();
				return;
			}
			owner.languagesShown = true;
			owner.form.removeCommand(OcrScreen.getSpeakCommand(owner));
			String[] sortedKeys = HelloWorld.hw.getSortedKeys();
			// Flag images load from "/countries/<CODE>.png", for example code "de" gives
			// "/countries/DE.png". A missing image leaves a null entry.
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
			owner.targetLanguage = new ChoiceBox(HelloWorld.hw.locale("\u041d\u0430"), 4, sortedKeys, images);
			// "en" is the default. A saved index replaces it. A missing, unparsable or
			// out-of-range saved index is swallowed, and the default stays.
			owner.targetLanguage.setSelectedIndex(HelloWorld.hw.pos("en"), true);
			try
			{
				if (TtsPlayer.hasRecord("***to123"))
				{
					int parseInt = Integer.parseInt(TtsPlayer.readRecord("***to123"));
					boolean[] flags = new boolean[owner.targetLanguage.size()];
					flags[parseInt] = true;
					owner.targetLanguage.setSelectedFlags(flags);
				}
			} catch (Exception ex)
			{
			}
			owner.sourceLanguage = new ChoiceBox(HelloWorld.hw.locale("C"), 4, sortedKeys, images);
			try
			{
				if (TtsPlayer.hasRecord("***from123"))
				{
					int parseInt = Integer.parseInt(TtsPlayer.readRecord("***from123"));
					boolean[] flags = new boolean[owner.sourceLanguage.size()];
					flags[parseInt] = true;
					owner.sourceLanguage.setSelectedFlags(flags);
				}
			} catch (Exception ex)
			{
			}
			// Each first press appends new pickers to the form.
			owner.form.append(owner.sourceLanguage);
			owner.form.append(owner.targetLanguage);
			owner.form.setCommandListener(HelloWorld.hw.fb);
			HelloWorld.hw.setCurrent(owner.form);
		}

		// The first press shows only the source picker, and the second speaks the text in that
		// language.
		if (HelloWorld.hw.fb.command == OcrScreen.getSpeakCommand(owner))
		{
			// a second press speaks the text in the chosen language
			if (owner.languagesShown)
			{
				owner.languagesShown = false;
				owner.speakText();
				return;
			}
			owner.languagesShown = true;
			owner.form.removeCommand(HelloWorld.hw.translate);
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
			owner.sourceLanguage = new ChoiceBox(HelloWorld.hw.locale("\u042f\u0437\u044b\u043a \u0442\u0435\u043a\u0441\u0442\u0430"),
					4, sortedKeys, images);
			try
			{
				if (TtsPlayer.hasRecord("***from123"))
				{
					int parseInt = Integer.parseInt(TtsPlayer.readRecord("***from123"));
					boolean[] flags = new boolean[owner.sourceLanguage.size()];
					flags[parseInt] = true;
					owner.sourceLanguage.setSelectedFlags(flags);
				}
			} catch (Exception ex)
			{
			}
			owner.form.append(owner.sourceLanguage);
			HelloWorld.hw.setCurrent(owner.form);
		}

		if (HelloWorld.hw.fb.command == owner.translateShowCommand)
		{
			try
			{
				TtsPlayer.instance.writeRecord("***to123", "" + owner.targetLanguage.getSelectedIndex());
				// The document is translated from "ru" into the chosen target code.
				String s = owner.translateDocument(owner.selectedPath, "ru",
						(String) HelloWorld.hw.getList().get(owner.targetLanguage.getString(owner.targetLanguage.getSelectedIndex())));
				Logger.charCount += s.length();
				if (!HelloWorld.reallyNull(s))
				{
					// The full file name is kept and the code is appended. Example:
					// "/d/report.doc" with "de" gives "/d/report.doc_de.txt". Any earlier file at
					// that path is replaced.
					OcrScreen.fileStore.open(owner.selectedPath + "_"
							+ (String) HelloWorld.hw.getList().get(owner.targetLanguage.getString(owner.targetLanguage.getSelectedIndex()))
							+ ".txt", 3);
					if (OcrScreen.fileStore.exists())
					{
						OcrScreen.fileStore.delete();
					}
					OcrScreen.fileStore.create();
					OutputStream stream = OcrScreen.fileStore.openOutputStream();
					stream.write(s.getBytes("UTF-8"));
					stream.close();
					OcrScreen.fileStore.close();
				}
				// the text field cannot hold more than its maximum size
				if (s.length() > HelloWorld.hw.start.getMaxSize())
				{
					s = s.substring(0, HelloWorld.hw.start.getMaxSize());
				}
				HelloWorld.hw.start.setText(s);
				// Both fields get the text after it has been cut to the maximum size of start.
				HelloWorld.hw.destination.setText(s);
				HelloWorld.hw.setCurrent(HelloWorld.hw.textScreen);
				return;
			} catch (Exception ex)
			{
				ex.printStackTrace();
				HelloWorld.hw.setCurrent(owner.fileList);
				HelloWorld.hw.alert("", ex.toString(), owner.fileList);
				return;
			}
		}

		if (HelloWorld.hw.fb.command == owner.translateSaveCommand)
		{
			try
			{
				TtsPlayer.instance.writeRecord("***to123", "" + owner.targetLanguage.getSelectedIndex());
				String s = owner.translateDocument(owner.selectedPath, "ru",
						(String) HelloWorld.hw.getList().get(owner.targetLanguage.getString(owner.targetLanguage.getSelectedIndex())));
				Logger.charCount += s.length();
				// The list is shown before the file is written, so the user returns to the list
				// while saving finishes.
				HelloWorld.hw.setCurrent(owner.fileList);
				if (!HelloWorld.reallyNull(s))
				{
					OcrScreen.fileStore.open(owner.selectedPath + "_"
							+ (String) HelloWorld.hw.getList().get(owner.targetLanguage.getString(owner.targetLanguage.getSelectedIndex()))
							+ ".txt", 3);
					if (OcrScreen.fileStore.exists())
					{
						OcrScreen.fileStore.delete();
					}
					OcrScreen.fileStore.create();
					OutputStream stream = OcrScreen.fileStore.openOutputStream();
					stream.write(s.getBytes("UTF-8"));
					stream.close();
					OcrScreen.fileStore.close();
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

		// Entries that end in "/" or ".." are directories and are navigated into; other entries
		// are opened by lowercased extension.
		if (HelloWorld.hw.fb.command == ListScreen.SELECT_COMMAND && HelloWorld.hw.fb.displayable == owner.fileList)
		{
			int index = owner.fileList.getSelectedIndex();
			owner.selectedName = owner.fileList.getString(index);
			if (!owner.selectedName.endsWith("/") && !owner.selectedName.endsWith(".."))
			{
				// While the folder picker is active, selecting a file does nothing.
				if (HelloWorld.hw.fb.lastSelected != HelloWorld.hw.alertScreen)
				{
					if (!owner.fullVersion)
					{
						HelloWorld.hw.alert("",
								HelloWorld.hw.locale("\u041d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u043e \u0432 \u0431\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u043e\u0439 \u0432\u0435\u0440\u0441\u0438\u0438"),
								owner.fileList, 0);
						return;
					}
					// Each kind of file gets a new form, which replaces the previous one.
					if (StringUtils.toLowerCase(owner.selectedName).endsWith(".txt"))
					{
						owner.form = null;
						owner.form = new FormScreen("TextProcessor");
						owner.form.addCommand(owner.backCommand);
						owner.form.addCommand(OcrScreen.getSpeakCommand(owner));
						owner.form.addCommand(HelloWorld.hw.translate);
						owner.form.setCommandListener(HelloWorld.hw.fb);
						owner.form.append(owner.selectedName);
						HelloWorld.hw.setCurrent(owner.form);
						return;
					}
					if (StringUtils.toLowerCase(owner.selectedName).endsWith(".doc") || StringUtils.toLowerCase(owner.selectedName).endsWith(".pdf")
							|| StringUtils.toLowerCase(owner.selectedName).endsWith(".rtf") || StringUtils.toLowerCase(owner.selectedName).endsWith(".xls")
							|| StringUtils.toLowerCase(owner.selectedName).endsWith(".ppt"))
					{
						owner.selectedPath = owner.currentPath + owner.selectedName;
						owner.form = null;
						owner.form = new FormScreen("DocTranslate");
						owner.form.addCommand(owner.backCommand);
						owner.form.addCommand(owner.translateShowCommand);
						owner.form.addCommand(owner.translateSaveCommand);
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
						owner.targetLanguage = new ChoiceBox(HelloWorld.hw.locale("\u041d\u0430"), 4, sortedKeys, images);
						owner.targetLanguage.setSelectedIndex(HelloWorld.hw.pos("en"), true);
						try
						{
							if (TtsPlayer.hasRecord("***to123"))
							{
								int parseInt = Integer.parseInt(TtsPlayer.readRecord("***to123"));
								boolean[] flags = new boolean[owner.targetLanguage.size()];
								flags[parseInt] = true;
								owner.targetLanguage.setSelectedFlags(flags);
							}
						} catch (Exception ex)
						{
						}
						owner.form.append(owner.targetLanguage);
						owner.form.setCommandListener(HelloWorld.hw.fb);
						HelloWorld.hw.setCurrent(owner.form);
						return;
					}
					if (StringUtils.toLowerCase(owner.selectedName).endsWith(".jpg") || StringUtils.toLowerCase(owner.selectedName).endsWith(".jpeg")
							|| StringUtils.toLowerCase(owner.selectedName).endsWith(".gif") || StringUtils.toLowerCase(owner.selectedName).endsWith(".png")
							|| StringUtils.toLowerCase(owner.selectedName).endsWith(".bmp") || StringUtils.toLowerCase(owner.selectedName).endsWith(".dcx")
							|| StringUtils.toLowerCase(owner.selectedName).endsWith(".tif") || StringUtils.toLowerCase(owner.selectedName).endsWith(".tiff"))
					{
						owner.selectedPath = owner.currentPath + owner.selectedName;
						try
						{
							owner.form = null;
							owner.form = new FormScreen("ABBYY OCR SDK");
							owner.form.addCommand(owner.qrItem);
							owner.form.addCommand(owner.recognizeCommand);
							owner.form.addCommand(owner.backCommand);
							try
							{
								// If the image cannot be loaded, the form is still built, but
								// without the image or the view command.
								try
								{
									// fileStore is created lazily only here; the other branches
									// use it as it already exists.
									if (OcrScreen.fileStore == null)
									{
										OcrScreen.fileStore = FileConnectionManager.getInstance();
									}
									// The file is opened with 1, not the 3 used where files are
									// written, because it is only read.
									OcrScreen.fileStore.open(owner.currentPath + owner.selectedName, 1);
									InputStream stream = OcrScreen.fileStore.openInputStream();
									byte[] bs = new byte[(int) OcrScreen.fileStore.fileSize()];
									stream.read(bs);
									stream.close();
									OcrScreen.fileStore.close();
									owner.image = Image.createImage(bs, 0, bs.length);
									owner.form.append(owner.image);
									owner.form.addCommand(OcrScreen.getViewImageCommand(owner));
								} catch (Exception ex)
								{
								}
								// each line is "<code> <language name>"
								String[] lines = StringUtils.split(owner.readResource("res/ocrlang.txt"), "\n");
								Vector vector = new Vector<>();
								if (owner.ocrLanguages == null)
								{
									owner.ocrLanguages = new Hashtable<>();
								}
								owner.ocrLanguages.clear();
								for (int i = 0; i < lines.length; i++)
								{
									int indexOf = lines[i].indexOf(" ");
									// Lines without a space are skipped. A repeated name puts the
									// name in the list twice, and the table keeps the later code.
									if (indexOf != -1)
									{
										vector.addElement(lines[i].substring(indexOf, lines[i].length()).trim());
										owner.ocrLanguages.put(lines[i].substring(indexOf, lines[i].length()).trim(),
												lines[i].substring(0, indexOf).trim());
									}
								}
								String[] names = new String[vector.size()];
								vector.copyInto(names);
								vector.removeAllElements();
								owner.ocrLanguage = new ChoiceBox(HelloWorld.hw.locale("\u042f\u0437\u044b\u043a \u043d\u0430 \u0438\u0437\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u0438/\u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0435"),
										4, names, null);
								owner.form.append(owner.ocrLanguage);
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
								// The order of these entries must match the "***texttype" flags
								// saved at recognition.
								owner.textType = new ChoiceBox(HelloWorld.hw.locale("\u0422\u0438\u043f \u0442\u0435\u043a\u0441\u0442\u0430"),
										2,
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
								owner.helpItem = new IconTextItem(HelloWorld.hw.locale("\u041f\u043e\u043c\u043e\u0449\u044c") + "\n", image, 17, 1);
								owner.helpItem.addCommand(owner.helpCommand);
								owner.helpItem.setDefaultCommand(owner.helpCommand);
								owner.form.append(owner.helpItem);
								owner.helpItem.setItemCommandListener(HelloWorld.hw.fb);
								// The help text starts hidden.
								owner.helpShown = false;
								owner.helpTextItem = new LabelItem("", "");
								owner.form.append(owner.helpTextItem);
								owner.form.append(owner.textType);
								try
								{
									// A stored list longer than textType makes the index go out of
									// bounds. That exception also skips the restore of "***cg123".
									if (TtsPlayer.hasRecord("***texttype"))
									{
										String[] stored = StringUtils.split(TtsPlayer.readRecord("***texttype"), ",");
										boolean[] flags = new boolean[owner.textType.size()];
										for (int i = 0; i < stored.length; i++)
										{
											if (stored[i].equals("true"))
											{
												flags[i] = true;
											}
										}
										owner.textType.setSelectedFlags(flags);
									}
									if (TtsPlayer.hasRecord("***cg123"))
									{
										int parseInt = Integer.parseInt(TtsPlayer.readRecord("***cg123"));
										boolean[] flags = new boolean[owner.ocrLanguage.size()];
										flags[parseInt] = true;
										owner.ocrLanguage.setSelectedFlags(flags);
									}
								} catch (Exception ex)
								{
								}
								owner.form.setCommandListener(HelloWorld.hw.fb);
							} catch (Exception ex)
							{
								ex.printStackTrace();
							}
							HelloWorld.hw.setCurrent(owner.form);
							return;
						} catch (Exception ex)
						{
							HelloWorld.hw.setCurrent(owner.fileList);
							return;
						}
					}
					if (StringUtils.toLowerCase(owner.selectedName).endsWith(".amr"))
					{
						// A .amr file is handed to fb to run on its own thread.
						new Thread(HelloWorld.hw.fb).start();
						return;
					}
					if (StringUtils.toLowerCase(owner.selectedName).endsWith(".3gp"))
					{
						// selectedPath must be set before the video options are shown, because the
						// later commands use it.
						owner.selectedPath = owner.currentPath + owner.selectedName;
						owner.showVideoOptions();
						return;
					}
				}
			} else
			{
				// Only the list contents change; the current screen stays the same.
				OcrScreen.changeDirectory(owner, owner.selectedName);
				OcrScreen.listDirectory(owner);
			}
		}
	}
}
