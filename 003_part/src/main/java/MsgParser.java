/*
 * Splits a chat message into a Vector of MessageElement pieces, so that plain text and image tags
 * can be handled separately. parseMessage scans for "<img " and the next ">". Text before each tag
 * becomes a text element, and the tag becomes an image element whose imageID is the text between
 * "<img " and ">". For example, "hi <img smile> there" gives the text "hi ", the image "smile" and
 * the text " there". main runs the parser on its first argument and prints the pieces.
 */
import java.util.Vector;

public class MsgParser
{   
    public MsgParser()
    {
    }

    public static Vector parseMessage( String msg )
    {
        String line;
        Vector toRet = new Vector();
        int startIndex = -1;
        int endIndex = -1;
      //----
        MessageElement element = null;
        // Each pass cuts off everything up to and including the tag's ">", so the next search
        // starts after the tag.
        for( line = msg; (startIndex = line.indexOf( "<img " )) != -1; line = line.substring( endIndex + 1 ))
        {
            String subLine = line.substring( 0, startIndex );
            if( !subLine.equals( "" ) &&  subLine.length() != 0 )
            {
                element = new MessageElement();
                element.text = subLine;
                toRet.addElement( element );
            }
            line = line.substring( startIndex );
            //-- now the string is started from <img 
            endIndex = line.indexOf( ">" );
            // An unclosed "<img " stops the scan, and the rest of the message, tag included, is
            // kept as trailing text.
            if( endIndex == -1 )
            {
                //----- no ending > 
                break;
            }
            String tag = line.substring( 0, endIndex+ 1 );

            int imgStartIndex = -1;
            int imgEndIndex = -1;
            String imgLine = tag;
            
            // search past the leading "<img " for a nested tag start
            while( (imgStartIndex = imgLine.indexOf( "<img ", 5 )) != -1 )
            {
                String imgSubLine = imgLine.substring( 0, imgStartIndex );
                if( !imgSubLine.equals( "" ) && imgSubLine.length() != 0 )
                {
                    element = new MessageElement();
                    element.text = imgSubLine;
                    toRet.addElement( element );
                }
                imgLine = imgLine.substring( imgStartIndex );
            }
            
            // -- now a pure image string <img xxx>
            element = new MessageElement();
            element.text = imgLine;
            element.isImage = true;
            // Drops the five characters of "<img " and the final ">", so "<img smile>" yields the
            // imageID "smile".
            element.imageID = imgLine.substring( 5, imgLine.length() - 1 );
            toRet.addElement( element );
        }
        
        //-- create a message object with the last line, maybe an empty string
        if( !line.equals( "" ) && line.length() != 0 )
        {
            element = new MessageElement();
            element.text = line;
            toRet.addElement( element );
        }
        return toRet;
    }

public static void main( String[] args )
{
    // Needs at least one command-line argument. It prints each element and then the joined text.
    Vector vec = parseMessage( args[0] );
    String st = "";
    System.out.println(new StringBuffer("Vector size: ").append( vec.size() ).toString());
    for( int i = 0; i < vec.size(); i ++ )
    {
        ((MessageElement)vec.elementAt(i)).printMessage();
        st = new StringBuffer(String.valueOf(st)).append(((MessageElement)vec.elementAt(i)).text).toString();
    }
    System.out.println( new StringBuffer("Whole string: ").append(st).toString() );
    }

}
