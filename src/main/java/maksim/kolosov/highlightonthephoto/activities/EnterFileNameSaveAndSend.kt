/*
 * Calls the shared copy routine with true, while the two save-only variants pass false.
 */
package maksim.kolosov.highlightonthephoto.activities

internal suspend fun MainActivity.enterFileNameSaveAndSend() {

    asyncCopyFileAndSendOrSaveOnDevice(true)
}
