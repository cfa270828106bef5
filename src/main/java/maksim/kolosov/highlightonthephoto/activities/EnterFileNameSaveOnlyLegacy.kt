/*
 * Calls the shared copy routine with false, the same call enterFileNameSaveOnly makes.
 */
package maksim.kolosov.highlightonthephoto.activities

internal suspend fun MainActivity.enterFileNameSaveOnlyLegacy() {

    asyncCopyFileAndSendOrSaveOnDevice(false)
}
