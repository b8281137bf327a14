/*
 * Runs one HTTP exchange with a score server as a Runnable, and keeps running play totals in a
 * record store. A SyncTask is built with a mode and a request body. run dispatches on the mode to
 * one of four request methods. Each method posts through postRequest, reads the first response
 * byte as a status code, and leaves the outcome in status and response. The static side holds
 * settings that loadConfig and loadClientInfo read from application properties. It also holds the
 * progress counters that addProgress, loadProgress and saveProgress keep in step with the stored
 * record. Static fields are shared by all instances, so the logs and totals reflect whichever
 * exchange ran last.
 */
package app.sync;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

import z.playw.bowling.GameMIDlet;

public final class SyncTask implements Runnable {
   /**
    * Set to 1 and saved just before a sync is posted, and cleared only after a zero status byte,
    * so a stored 1 marks a sync that did not finish.
    */
   public static byte fetching = 0;
   /**
    * Counts successful syncs as a signed byte stored with the progress record; syncProgress never
    * lets a wrap bring it back to 0.
    */
   public static byte sequence = 0;
   public static long totalSeconds = 0L;
   public static int totalCount = 0;
   public static int totalPoints = 0;
   public static String zedId;
   public static String password = "";
   public int mode = 0;
   /**
    * Starts as STATUS_RETRY, so an unknown mode or an unlisted response code leaves it there;
    * handleStatus copies codes 1 to 7 straight into it.
    */
   public int status = STATUS_RETRY;
   /**
    * Holds the body after the status byte on success, the extra bytes for codes 3, 4 and 6, or one
    * negative marker byte when a request method fails.
    */
   public ByteArrayInputStream response;
   public ByteArrayOutputStream requestBody;
   public static String serverUrl;
   /**
    * Body length from the response header, counting the status byte, which is why readers allocate
    * contentLength - 1 bytes; -1 means no header was found.
    */
   public long contentLength;
   /**
    * Both logs are cleared at the start of each postRequest: rawLog receives each byte as a
    * decimal number, and textLog receives the same bytes as upper-cased characters.
    */
   public static StringBuffer rawLog = new StringBuffer();
   public static StringBuffer textLog = new StringBuffer();
   public HttpConnection connection = null;
   public static String host;
   public static boolean showHighScores;
   public static boolean showWebPage;
   public static String imsi;
   public static boolean enabled;
   public static byte clientType;
   public static byte localeId;
   public static long clientId;
   public static int clientVersion;
   public static int buildNumber;
   public static String deviceInfo;
   public static final int STATUS_OK = 0;
   public static final int STATUS_RETRY = 6;
   public static final byte COMMAND_HIGH_SCORES = 74;
   public static final byte COMMAND_REGISTER_ALIAS = 1;
   public static final byte COMMAND_REQUEST_ALIAS = 3;
   /**
    * The three bytes open every request, and three of them in a row in the response mark where the
    * length header starts.
    */
   public static final byte PROTO_BYTE_1 = 5;
   public static final byte PROTO_BYTE_2 = 5;
   public static final byte PROTO_BYTE_3 = 5;
   public static final String PROP_HOSTNAME = "pg_url";
   public static final String PROP_ZED_ID = "zedid";
   public static final String PROP_FLAGS = "sflags";
   public static final String PROP_PASSWORD = "pw_cu";
   public static final String PROP_IMSI = "imsi";
   public static final int MAIN_MENU_PLAIN = 13;
   public static final int MAIN_MENU_HIGH_SCORES = 14;
   public static final int MAIN_MENU_WEB_PAGE = 15;
   public static final String RECORD_NAME = "hmrms";
   
   public SyncTask(int mode, ByteArrayOutputStream requestBody) {
      this.mode = mode;
      this.requestBody = requestBody;
   }
   
   /**
    * Modes 0 to 3 select sync, fetch, register and request; any other mode does nothing.
    */
   public final void run() {
      switch(this.mode) {
      case 0:
         this.syncProgress();
         break;
      case 1:
         this.fetchData();
         break;
      case 2:
         this.registerAlias();
         break;
      case 3:
         this.requestAlias();
         break;
      }
   }
   
   private void fetchData() {
      try {
         DataInputStream in = this.postRequest(COMMAND_HIGH_SCORES, this.requestBody);
         int code = in.read();
         switch(code) {
         case STATUS_OK:
            // The status byte is already consumed, so a header length of 11 leaves 10 data bytes.
            int length = (int)this.contentLength - 1;
            byte[] data = new byte[length];

            for(int i = 0; i < data.length; ++i) {
               data[i] = in.readByte();
            }
            
            this.response = new ByteArrayInputStream(data);
            this.status = STATUS_OK;
            break;
         default:
            this.handleStatus(in, code);
         }

         in.close();
      } catch (Exception e) {
         this.status = STATUS_RETRY;
         // Each request method stores its own marker byte on failure (-1 here, -2, -3 and -4 in
         // the others) so the failing mode can be told apart.
         byte[] error = new byte[]{-1};
         this.response = new ByteArrayInputStream(error);
      }

   }
   
   private void registerAlias() {
      try {
         DataInputStream in = this.postRequest(COMMAND_REGISTER_ALIAS, this.requestBody);
         int code = in.read();
         switch(code) {
         case STATUS_OK:
            this.status = STATUS_OK;
            break;
         default:
            this.handleStatus(in, code);
         }

         in.close();
      } catch (Exception e) {
         this.status = STATUS_RETRY;
         byte[] error = new byte[]{-2};
         this.response = new ByteArrayInputStream(error);
      }

   }
   
   /**
    * Unlike fetchData, status is set before the body is read, so a read failure is overwritten by
    * the catch.
    */
   private void requestAlias() {
      try {
         DataInputStream in = this.postRequest(COMMAND_REQUEST_ALIAS, this.requestBody);
         int code = in.read();
         switch(code) {
         case STATUS_OK:
            this.status = STATUS_OK;
            int length = (int)this.contentLength - 1;
            byte[] data = new byte[length];

            for(int i = 0; i < data.length; ++i) {
               data[i] = in.readByte();
            }
            
            this.response = new ByteArrayInputStream(data);
            break;
         default:
            this.handleStatus(in, code);
         }

         in.close();
      } catch (Exception e) {
         this.status = STATUS_RETRY;
         byte[] error = new byte[]{-3};
         this.response = new ByteArrayInputStream(error);
      }

   }
   
   private void syncProgress() {
      try {
         // Saving before posting leaves fetching = 1 in storage with the totals intact if the
         // request fails or the program stops mid-exchange.
         fetching = 1;
         saveProgress();
         DataInputStream in = this.postRequest(COMMAND_HIGH_SCORES, this.requestBody);
         int code = in.read();
         switch(code) {
         case STATUS_OK:
            fetching = 0;
            // sequence is a byte, so 127 wraps to -128, and -1 steps to 0, which is then replaced
            // by 1.
            ++sequence;
            if(sequence == 0) {
               sequence = 1;
            }

            // The totals are zeroed and saved before the body is read, so the stored totals are
            // already cleared even if that read then fails.
            resetProgress();
            saveProgress();
            int length = (int)this.contentLength - 1;
            byte[] data = new byte[length];

            for(int i = 0; i < data.length; ++i) {
               data[i] = in.readByte();
            }

            this.response = new ByteArrayInputStream(data);
            this.status = STATUS_OK;
            break;
         default:
            this.handleStatus(in, code);
         }

         in.close();
      } catch (Exception e) {
         this.status = STATUS_RETRY;
         byte[] error = new byte[]{-4};
         this.response = new ByteArrayInputStream(error);
      }

   }
   
   /**
    * Builds one framed POST, sends it to serverUrl and returns a stream over the response body
    * with the header removed, so callers read the status byte first. It never throws. An HTTP code
    * other than 200 yields the bytes 6, -8, and any exception yields 6, -5. Callers read either
    * one as code 6, and handleStatus stores the second byte as response.
    */
   private DataInputStream postRequest(byte mode, ByteArrayOutputStream requestBody) {
      rawLog.delete(0, rawLog.length());
      textLog.delete(0, textLog.length());
      textLog.append("TXT: ");
      DataOutputStream dataOut = null;
      byte[] payload = requestBody.toByteArray();
      
      try {
          connection = (HttpConnection)Connector.open(serverUrl, Connector.READ_WRITE, true);
          connection.setRequestMethod("POST");
          connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
          // A 10-byte payload gives a Content-length of 54 and, after subtracting 7, an int field
          // of 47.
          int length = 37 + 7 + payload.length;
          connection.setRequestProperty("Content-length", String.valueOf(length));
          ByteArrayOutputStream postData = new ByteArrayOutputStream();
          dataOut = new DataOutputStream(postData);
          dataOut.writeByte(PROTO_BYTE_1);
          dataOut.writeByte(PROTO_BYTE_2);
          dataOut.writeByte(PROTO_BYTE_3);
          // Frame order: three marker bytes, a big-endian int, the command byte, a zero byte,
          // zedId's bytes in the default charset, then the payload.
          dataOut.writeInt(length - 7);
          dataOut.writeByte(mode);
          dataOut.writeByte(0);
          dataOut.write(zedId.getBytes());
          dataOut.write(payload);
          OutputStream out = connection.openDataOutputStream();
          byte[] bytes = postData.toByteArray();
          out.write(bytes, 0, bytes.length);
          dataOut.close();
          postData.close();
          requestBody.close();
          out.flush();
          out.close();
          int code = connection.getResponseCode();
          if(code == HttpConnection.HTTP_OK) {
              this.contentLength = -1L;
              InputStream in = connection.openInputStream();
              DataInputStream dataIn = new DataInputStream(in);
              byte markerCount = 0;

              int currentByte;
              // the body length follows three consecutive 0x05 marker bytes
              while(markerCount != 3 && (currentByte = in.read()) != -1) {
                  rawLog.append(currentByte);
                  rawLog.append(" ");
                  textLog.append(Character.toUpperCase((char)currentByte));
                  // Any other byte resets the count, so only three 5s in a row qualify; in 5 5 7 5
                  // 5 5 the header starts after the last 5.
                  if(currentByte == PROTO_BYTE_1) {
                      ++markerCount;
                      if(markerCount == 3) {
                          // dataIn wraps the same stream, so this reads the four bytes right after
                          // the third marker.
                          this.contentLength = dataIn.readInt();
                      }
                  } else {
                      markerCount = 0;
                  }
              }

              rawLog.append("-LEN ").append(this.contentLength).append(" ");
              // Exactly contentLength bytes are read; a stream that ends early makes readByte
              // throw, and the outer catch returns the 6, -5 stream.
              if(this.contentLength != -1L) {
                  byte[] body = new byte[(int)this.contentLength];

                  for(int j = 0; j < body.length; ++j) {
                      body[j] = dataIn.readByte();
                      rawLog.append(body[j]);
                      rawLog.append(" ");
                      textLog.append(Character.toUpperCase((char)body[j]));
                  }

                  ByteArrayInputStream bodyStream = new ByteArrayInputStream(body);
                  dataIn.close();
                  in.close();
                  return new DataInputStream(bodyStream);
              }

              // With no header, whatever the stream still holds is returned as it is, and
              // contentLength stays -1.
              rawLog.append("PWHEADER NOT FOUND");
              ByteArrayOutputStream bout = new ByteArrayOutputStream();

              while((currentByte = in.read()) != -1) {
                  bout.write(currentByte);
                  rawLog.append(currentByte);
                  rawLog.append(" ");
                  textLog.append(Character.toUpperCase((char)currentByte));
              }

              dataIn.close();
              in.close();
              ByteArrayInputStream bodyStream = new ByteArrayInputStream(bout.toByteArray());
              return new DataInputStream(bodyStream);
          } else {
              this.status = STATUS_RETRY;
              byte[] error = new byte[]{6, -8};
              rawLog.append(code);
              this.response = new ByteArrayInputStream(error);
              return new DataInputStream(this.response);
          }
      } catch (Exception e) {
          this.status = STATUS_RETRY;
          byte[] error = new byte[]{6, -5};
          this.response = new ByteArrayInputStream(error);

          // Errors from closing, including a dataOut that was never created, are absorbed here so
          // the error stream is still returned.
          try {
              dataOut.close();
              connection.close();
          } catch (Exception closeError) {
              this.status = STATUS_RETRY;
          }

          return new DataInputStream(this.response);
      }
  }
   
   /**
    * Codes 3 and 4 carry a body that is read like a success, code 6 carries one detail byte, and
    * codes 1, 2, 5 and 7 carry nothing. Any other code leaves status unchanged.
    */
   private void handleStatus(DataInputStream in, int code) throws Exception {
      int length;
      byte[] data;
      switch(code) {
      case 1:
         this.status = 1;
         break;
      case 2:
         this.status = 2;
         break;
      case 3:
         this.status = 3;
         length = (int)this.contentLength - 1;
         data = new byte[length];

         for(int i = 0; i < data.length; ++i) {
            data[i] = in.readByte();
         }

         this.response = new ByteArrayInputStream(data);
         break;
      case 4:
         this.status = 4;
         length = (int)this.contentLength - 1;
         data = new byte[length];

         for(int i = 0; i < data.length; ++i) {
            data[i] = in.readByte();
         }

         this.response = new ByteArrayInputStream(data);
         break;
      case 5:
         this.status = 5;
         break;
      case 6:
         this.status = 6;
         data = new byte[1];
         // For the error streams built by postRequest, this byte is -8 or -5.
         data[0] = in.readByte();
         this.response = new ByteArrayInputStream(data);
         break;
      case 7:
         this.status = 7;
      }

   }
   
   /**
    * Reads one unsigned length byte (0 to 255) and then that many bytes, decoded with the default
    * charset. It returns null if the stream ends early.
    */
   public static String readString(ByteArrayInputStream in) {
      String result = null;

      try {
         DataInputStream dis = new DataInputStream(in);
         int length = dis.readUnsignedByte();
         byte[] bytes = new byte[length];

         for(int i = 0; i < length; ++i) {
            bytes[i] = dis.readByte();
         }

         result = new String(bytes);
         dis.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return result;
   }
   
   /**
    * Reloads the stored totals first, so the sums start from the record. Milliseconds are
    * truncated to whole seconds on each call, so 2999 ms adds 2.
    */
   public static void addProgress(long millis, int count, int points) {
      loadProgress();
      totalSeconds += millis / 1000L;
      totalCount += count;
      totalPoints += points;
      saveProgress();
   }
   
   private static void resetProgress() {
      totalSeconds = 0L;
      totalCount = 0;
      totalPoints = 0;
   }
   
   /**
    * The 18-byte layout is fetching, sequence, an 8-byte seconds total and two 4-byte counts, in
    * the order loadProgress reads them; errors are only printed.
    */
   private static void saveProgress() {
      try {
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(baos);
         dos.write(fetching);
         dos.write(sequence);
         dos.writeLong(totalSeconds);
         dos.writeInt(totalCount);
         dos.writeInt(totalPoints);
         BowlingCanvas.writeRecord(RECORD_NAME, baos.toByteArray(), 0);
         dos.close();
         baos.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
   
   /**
    * A missing or unreadable record resets all five values to zero and writes them back.
    */
   public static void loadProgress() {
      try {
         DataInputStream dis = BowlingCanvas.openRecord(RECORD_NAME);
         if(dis != null) {
            fetching = dis.readByte();
            sequence = dis.readByte();
            totalSeconds = dis.readLong();
            totalCount = dis.readInt();
            totalPoints = dis.readInt();
         } else {
            fetching = 0;
            sequence = 0;
            totalSeconds = 0L;
            totalCount = 0;
            totalPoints = 0;
            saveProgress();
         }
      } catch (Exception e) {
         fetching = 0;
         sequence = 0;
         totalSeconds = 0L;
         totalCount = 0;
         totalPoints = 0;
         saveProgress();
      }

   }
   
   /**
    * The service is enabled only when both zedId and host are present, and only then are the flags
    * read: the first character enables high scores and the second the web page.
    */
   public static void loadConfig(MIDlet midlet) {
      zedId = midlet.getAppProperty(PROP_ZED_ID);
      host = midlet.getAppProperty(PROP_HOSTNAME);
      password = midlet.getAppProperty(PROP_PASSWORD);
      imsi = midlet.getAppProperty(PROP_IMSI);
      if(password == null) {
         password = "NONE";
      }

      if(zedId != null && host != null) {
         enabled = true;
         String flags = midlet.getAppProperty(PROP_FLAGS);
         if(flags != null) {
            showHighScores = flags.charAt(0) == '1';
            showWebPage = flags.charAt(1) == '1';
         }
      }

      // When both options are on, entry 0 of the menu table is left as it was; otherwise it is
      // overwritten by entry 13, 14 or 15.
      if(!showHighScores && !showWebPage) {
         BowlingCanvas.menuItemTable[0] = BowlingCanvas.menuItemTable[MAIN_MENU_PLAIN];
      } else if(showHighScores && !showWebPage) {
         BowlingCanvas.menuItemTable[0] = BowlingCanvas.menuItemTable[MAIN_MENU_HIGH_SCORES];
      } else if(!showHighScores && showWebPage) {
         BowlingCanvas.menuItemTable[0] = BowlingCanvas.menuItemTable[MAIN_MENU_WEB_PAGE];
      }

   }
   
   // what the phone and the JAD say of this client, sent with a score
   public static void loadClientInfo() {
      clientType = 1;
      String locale = System.getProperty("microedition.locale");
      // The two-letter codes sit three characters apart, so fr at index 3 gives 1 and es at 12
      // gives 4. An unknown code gives -1 / 3, which is 0 like en.
      localeId = (byte)(locale == null ? 0 : Math.max(0, "en fr de it es".indexOf(locale.substring(0, 2).toLowerCase()) / 3));
      // The imsi after its first three characters is parsed as hexadecimal; with no imsi, clientId
      // is 0.
      clientId = imsi == null ? 0L : Long.parseLong(imsi.substring(3), 16);
      Tokenizer version = new Tokenizer(GameMIDlet.version, '.');
      // Major and minor versions combine as major * 100 + minor, so 1.2 gives 102, and a third
      // part such as 1.2.7 sets buildNumber to 7.
      clientVersion = Integer.parseInt(version.next()) * 100 + Integer.parseInt(version.next());
      buildNumber = version.count > 2 ? Integer.parseInt(version.next()) : 0;
      deviceInfo = System.getProperty("microedition.platform");
      if(deviceInfo == null) {
         deviceInfo = "";
      }
   }

   /**
    * kind 0 ends the path with mi and kind 1 with gw; any other value leaves the bare /pg/ path.
    */
   public static String buildUrl(int kind) {
      StringBuffer url = new StringBuffer("http://");
      url.append(host);
      url.append("/pg/");
      switch(kind) {
      case 0:
         url.append("mi");
         break;
      case 1:
         url.append("gw");
      }

      return url.toString();
   }
}
