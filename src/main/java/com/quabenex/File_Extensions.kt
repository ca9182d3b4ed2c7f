package com.quabenex

import com.jalderix.nitro.quabenex.NitroFileStat
import java.io.File

fun File.toNitroFileStat(): NitroFileStat {
  val size = this.length().toDouble()
  val mtime = this.lastModified().toDouble()
  // java.io.File offers only a last-modified time, so ctime equals mtime (epoch milliseconds).
  val ctime = this.lastModified().toDouble()
  val isFile = this.isFile
  val isDirectory = this.isDirectory

  return NitroFileStat(
    size = size,
    mtime = mtime,
    ctime = ctime,
    isFile = isFile,
    isDirectory = isDirectory
  )
}
