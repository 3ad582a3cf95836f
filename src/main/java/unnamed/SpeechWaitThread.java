/*
 * Keeps the result form's title at the localized speaking text for as long as the settings'
 * speaking flag stays set, then shows the done title and calls notifyUser.
 */
package unnamed;

import com.hello.HelloWorld;

final class SpeechWaitThread extends Thread {
    private final ItemCommandWorker worker;
    
    SpeechWaitThread(ItemCommandWorker worker) {
        this.worker = worker;
    }
    
    public final void run() {
        // Держим заголовок, пока идёт озвучивание
        while (this.worker.midlet.settings.speaking) {
        	this.worker.midlet.resultForm.setTitle(HelloWorld.instance.localize("Говорим..."));
        }
        this.worker.midlet.resultForm.setTitle(HelloWorld.instance.localize("Готово..."));
        this.worker.midlet.notifyUser();
    }
}
