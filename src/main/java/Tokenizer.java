import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Splits a string into tokens and always returns each delimiter as a separate one-character token.
 */
final public class Tokenizer implements Enumeration
{
   private int position;
   private final String source;
   private final int length;
   private String delimiters;
   private final boolean returnDelims;

   /**
    * Constructor
    * @param source String to tokenize
    * @param delimiters Character set to use when tokenizing
    * @param returnTokens Ignored; delimiters are always returned as tokens.
    */
   public Tokenizer(final String source, final String delimiters, final boolean returnTokens)
   {
      this.length = source.length();
      this.source = source;
      this.delimiters = delimiters.toString();
      // Forced to true whatever the caller passes, so the skipping branches below never run.
      this.returnDelims = true;
      this.position = 0;
   }

   public boolean hasMoreTokens()
   {
      // skip delimiters, if delimiters should not be returned
      if (!this.returnDelims)
      {
         while ((this.position < this.length) && (this.delimiters.indexOf(this.source.charAt(this.position)) >= 0))
         {
            this.position++;
         }
      }
      // Because delimiters are not skipped, a string of only delimiters still reports tokens.
      return (this.position < this.length);
   }

   public String nextToken()
   {
      // A delimiter under the cursor is returned on its own. For example, "a,,b" with "," gives
      // "a", ",", ",", "b".
      if ((this.position < this.length) && (this.delimiters.indexOf(this.source.charAt(this.position)) >= 0))
      {
         if (this.returnDelims)
         {
            // return the first delimiter as token, afterwards skip it
            return this.source.substring(this.position, ++this.position);
         }
         else  // skip over all continuous delimiters
         {
            while (((++this.position) < this.length) && (this.delimiters.indexOf(this.source.charAt(this.position)) >= 0))
            {
            }
         }
      }
      // return all characters up to the next delimiter as token
      if (this.position < this.length)
      {
         final int temp = this.position;
         // Advances up to, but not past, the next delimiter, so that delimiter becomes the next
         // token.
         while (((++this.position) < this.length) && (this.delimiters.indexOf(this.source.charAt(this.position)) < 0))
         {
         }
         return this.source.substring(temp, this.position);
      }
      // Thrown when the whole source has been consumed, including for an empty source.
      throw new NoSuchElementException();
   }

   public boolean hasMoreElements()
   {
      return this.hasMoreTokens();
   }

   public Object nextElement()
   {
      return this.nextToken();
   }
}
