/*
 * Background loop that calls the native TryLaunchSubTasksQueue about every 20 ms until Shutdown
 * clears its volatile flag.
 */
package com.galsario;

class DownloadThread extends Thread {
    public volatile boolean bRunning = false;

    public void Init()
    {
        // Set before start() so the loop does not exit at once.
        bRunning = true;
        start();
    }

    public void Shutdown()
    {
        bRunning = false;
    }

    public void run() {
        while (bRunning) {
            try {
                Thread.sleep(20);
                BackgroundServiceWrapper.TryLaunchSubTasksQueue();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
