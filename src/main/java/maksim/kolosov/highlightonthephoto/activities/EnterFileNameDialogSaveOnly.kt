package maksim.kolosov.highlightonthephoto.activities

private suspend fun MainActivity.enterFileNameSaveOnly() {

    // Same call as enterFileNameSaveOnlyAlt; both pass false here.
    asyncCopyFileAndSendOrSaveOnDevice(false)
}
