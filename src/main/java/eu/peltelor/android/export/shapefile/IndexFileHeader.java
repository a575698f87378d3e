/*
 * Builds the 100-byte header of the .shx index. It starts with 28 big-endian bytes holding the
 * file code, five zero ints and the file length, followed by 72 little-endian bytes holding the
 * version, shape type, the parent's bounding box and four zero doubles. ShapefileWriter writes
 * bytes as the start of the .shx file.
 */
package eu.peltelor.android.export.shapefile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class IndexFileHeader {
   final ShapefileWriter parent;
   private ByteBuffer byteBuffer;
   private ByteBuffer byteBufferEndian;
   byte[] bytes;

   
   public IndexFileHeader(ShapefileWriter parent, int recordCount) throws IOException {
      this.parent = parent;
      byteBuffer = ByteBuffer.allocate(28); 
      byteBuffer.order(ByteOrder.BIG_ENDIAN);
      byteBuffer.putInt(9994);
      byteBuffer.putInt(0);
      byteBuffer.putInt(0);
      byteBuffer.putInt(0);
      byteBuffer.putInt(0);
      byteBuffer.putInt(0);
      // file length in 16-bit words: 50 for the header, 4 per index record
      byteBuffer.putInt(recordCount*4+50);
      // For 3 records the length written above is 3*4+50 = 62 words, or 124 bytes: this 100-byte
      // header plus three 8-byte entries.
      byte[] buff1 = byteBuffer.array();
      byteBufferEndian = ByteBuffer.allocate(72); 
      byteBufferEndian.order(ByteOrder.LITTLE_ENDIAN);
      byteBufferEndian.putInt(1000); 
      // shape type: point
      byteBufferEndian.putInt(1); 
      // The bounds come from values the parent copied from its ShapeCollection, so they match the
      // .shp header exactly.
      byteBufferEndian.putDouble(parent.minX);
      byteBufferEndian.putDouble(parent.minY);
      byteBufferEndian.putDouble(parent.maxX);
      byteBufferEndian.putDouble(parent.maxY);
      byteBufferEndian.putDouble(0); 
      byteBufferEndian.putDouble(0); 
      byteBufferEndian.putDouble(0);
      byteBufferEndian.putDouble(0);
      byte[] buff2 = byteBufferEndian.array();
      ByteArrayOutputStream b = new ByteArrayOutputStream();
     b.write(buff1);
     b.write(buff2);
     bytes = b.toByteArray();
   }
}
