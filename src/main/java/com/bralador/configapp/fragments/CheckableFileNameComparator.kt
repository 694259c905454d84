package com.bralador.configapp.fragments

/**
 * Orders checkable files by their file name.
 */
class CheckableFileNameComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // Both casts throw ClassCastException for any element that is not a CheckableFile.
        return compareValues((o1 as CollectFilesFragment.CheckableFile).file.name, (o2 as CollectFilesFragment.CheckableFile).file.name)
    }
}
