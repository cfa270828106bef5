package maksim.kolosov.highlightonthephoto.activities

internal suspend fun MainActivity.enterFileNameSaveOnly() {

    // Same call as enterFileNameSaveOnlyLegacy; both pass false here.
    asyncCopyFileAndSendOrSaveOnDevice(false)
}
