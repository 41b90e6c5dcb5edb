/*
 * Reads short values from a byte buffer at positions relative to offset, and creates the shared
 * SharedState instance if it doesn't exist yet.
 */
package app.buffer;

import shared.SharedState;

import java.nio.ByteBuffer;

public class BufferReader {
  public int tag;
  public ByteBuffer buffer;
  public int offset;

  public int limit;

  /** 确保共享实例已创建。 */
  public BufferReader() {
        if (SharedState.instance == null) {
            SharedState.instance = new SharedState();
        }
    }

  /** 读取vtable中指定位置的short值，超出范围时返回0。 */
 public final int readShort(int p) {
        // For example, with limit 6, readShort(6) returns 0 without reading the buffer.
        return (p < limit) ? buffer.getShort(offset + p) : 0;
  }

}
