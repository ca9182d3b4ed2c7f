/*
 * Maps a File's size, timestamps and type flags to NitroFileStat, with ctime equal to mtime.
 */
package com.quabenex

import com.jalderix.nitro.quabenex.NitroFileStat
import java.io.File

fun File.toNitroFileStat(): NitroFileStat {
  return NitroFileStat(
    size = this.length().toDouble(),
    mtime = this.lastModified().toDouble(),
    ctime = this.lastModified().toDouble(),
    isFile = this.isFile,
    isDirectory = this.isDirectory
  )
}
