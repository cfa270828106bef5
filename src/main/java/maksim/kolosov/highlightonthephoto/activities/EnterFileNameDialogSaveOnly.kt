package maksim.kolosov.highlightonthephoto.activities

internal suspend fun MainActivity.enterFileNameSaveOnly() {

    // Same call as enterFileNameSaveOnlyAlt; both pass false here.
    asyncCopyFileAndSendOrSaveOnDevice(false)
}
