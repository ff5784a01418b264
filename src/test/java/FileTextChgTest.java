/*
 * Tests the FileTextChg command-line program by starting it in a separate java process whose
 * working folder is a temporary directory, so the relative file names given in the arguments
 * resolve there. The write and read helpers set up and check files in that directory. The run
 * helper records the combined console text and the exit code in shared fields, which each test
 * checks after the call. The tests cover inserting, deleting and replacing matched text, quote
 * handling, and the refusal of bad arguments.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs FileTextChg as a user does, in its own java process, on files in a temporary folder.
 */
class FileTextChgTest
{
   /**
    * JUnit injects a fresh temporary directory for each test, so files from one test never reach
    * another.
    */
   @TempDir
   Path dir;

   /**
    * Both fields are overwritten by every run call, so an assertion checks only the most recent
    * run.
    */
   int status;
   String output;

   /** Runs main with the arguments; file names are taken inside the temporary folder. */
   void run(String... args) throws Exception
   {
      // Uses the java launcher and class path of the running test JVM, so the child process finds
      // the FileTextChg class built with the tests.
      List<String> cmd = new ArrayList<>(List.of(
         Path.of(System.getProperty("java.home"), "bin", "java").toString(),
         "-cp", System.getProperty("java.class.path"), "FileTextChg"));
      cmd.addAll(List.of(args));
      // Merging stderr into stdout lets error messages be found in output alongside normal
      // progress text.
      Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
      // Reading all output before waitFor keeps the child from stalling on a full output pipe.
      output = new String(p.getInputStream().readAllBytes());
      status = p.waitFor();
   }

   String read(String name) throws Exception
   {
      return Files.readString(dir.resolve(name));
   }

   void write(String name, String text) throws Exception
   {
      Files.writeString(dir.resolve(name), text);
   }

   /** Inserts X at each foo, then again on the result, where the insert already there is skipped. */
   void insertTwice(String expected, String... flags) throws Exception
   {
      // The first pass reads in.txt and the second reads the produced out.txt and overwrites it.
      // Expecting the same text both times shows that an X already next to foo is not added again.
      write("in.txt", "a foo\nfoo b");
      for (String source : List.of("in.txt", "out.txt"))
      {
         List<String> args = new ArrayList<>(List.of("-sourceFile", source, "-destFile", "out.txt",
            "-searchString", "foo", "-insertString", "X"));
         args.addAll(List.of(flags));
         run(args.toArray(new String[0]));
         assertEquals(expected, read("out.txt"));
      }
   }

   @Test
   void insertsAfterEachMatchOnce() throws Exception
   {
      // A foo at a line end gets X on a new line after it, while a mid-line foo gets X directly
      // behind it.
      insertTwice("a foo\nX\nfooX b");
      assertTrue(output.contains("inserting ..."));
   }

   @Test
   void insertsBeforeEachMatchOnce() throws Exception
   {
      insertTwice("a X\nfoo\nXfoo b", "-insertBefore");
   }

   @Test
   void duplicateInsertsAgain() throws Exception
   {
      // With -duplicate, X is added even though X already follows foo, giving fooXX.
      write("in.txt", "fooX b");
      run("-sourceFile", "in.txt", "-destFile", "out.txt", "-searchString", "foo", "-insertString", "X",
          "-duplicate");
      assertEquals("fooXX b", read("out.txt"));
   }

   @Test
   void deletesEachMatchInPlace() throws Exception
   {
      write("in.txt", "a foo b foo");
      // The source and destination are the same file, so it is overwritten in place. Spaces around
      // each match stay.
      run("-sourceFile", "in.txt", "-destFile", "in.txt", "-searchString", "foo", "-delete");
      assertTrue(output.contains("removing ..."));
      assertEquals("a  b ", read("in.txt"));
   }

   @Test
   void replacesEachMatchInEitherOrder() throws Exception
   {
      write("in.txt", "one aaa two\naaa");
      run("-sourceFile", "in.txt", "-destFile", "out.txt", "-searchString", "aa", "-insertString", "X", "-replace");
      assertTrue(output.contains("replacing ..."));
      // In aaa, aa matches once from the left, so the last a remains: Xa.
      assertEquals("one Xa two\nXa", read("out.txt"));
      // The order of -replace and -insertString does not change the result.
      run("-sourceFile", "in.txt", "-destFile", "out2.txt", "-searchString", "aa", "-replace", "-insertString", "X");
      assertEquals("one Xa two\nXa", read("out2.txt"));
      run("-sourceFile", "in.txt", "-destFile", "out3.txt", "-searchString", "aa", "-insertString", "X",
          "-insertBefore", "-replace");
      assertTrue(output.contains("Error: Cannot replace string with other option!"));
      assertEquals(1, status);
      // The refused option mix exits with status 1 and writes no destination file.
      assertFalse(Files.exists(dir.resolve("out3.txt")));
   }

   @Test
   void quotePairsBecomeDoubleQuotesAtIndexZero() throws Exception
   {
      write("in.txt", "name = \"x\";\nkey=\"x\"");
      // A pair of single quotes stands for a double quote, so ''x'' matches "x" and ''y'' inserts
      // "y".
      run("-sourceFile", "in.txt", "-destFile", "out.txt", "-searchString", "''x''", "-delete");
      assertEquals("name = ;\nkey=", read("out.txt"));
      run("-sourceFile", "in.txt", "-destFile", "out2.txt", "-searchString", "key=", "-insertString", "''y'' + ");
      assertEquals("name = \"x\";\nkey=\"y\" + \"x\"", read("out2.txt"));
   }

   @Test
   void refusesWrongArguments() throws Exception
   {
      run();
      assertEquals(1, status);
      assertTrue(output.contains("<USAGE>"));
      run("-bogus");
      assertEquals(1, status);
      assertTrue(output.contains("Error: wrong argument!"));
      // The value after -sourceFile is another flag, which the program reports as a missing name.
      run("-sourceFile", "-destFile", "out.txt");
      assertEquals(1, status);
      assertTrue(output.contains("Error: sourceFile name is missing!"));
      write("in.txt", "foo");
      run("-sourceFile", "in.txt", "-destFile", "out.txt", "-searchString", "foo", "-insertString", "X", "-delete");
      assertEquals(1, status);
      assertTrue(output.contains("Error: Cannot delete string with other option!"));
      run("-sourceFile", "none.txt", "-destFile", "out.txt", "-searchString", "foo", "-delete");
      assertTrue(output.contains("none.txt does not exist!"));
      assertFalse(Files.exists(dir.resolve("out.txt")));
   }
}
