/*
 * Reopens the folder browser at a chosen storage volume's absolute path, reusing the context and
 * final-selection callback kept by the StorageSwitchListener that created it.
 */
package com.cyverix.main;

import java.io.File;

class StorageFileCallback implements TextApp.FileCallback 
{
    final StorageSwitchListener storageSwitchListener;
    StorageFileCallback(StorageSwitchListener storageSwitchListener) 
    {
        this.storageSwitchListener = storageSwitchListener;
    }

    @Override
    public void onFileSelected(File file) 
    {
        String selectedPath = file.getAbsolutePath();
        TextApp.showDirectoryPicker(selectedPath, storageSwitchListener.context, storageSwitchListener.callback);
    }
}
