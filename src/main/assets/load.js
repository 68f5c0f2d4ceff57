// Runs once the editor page (widgets/richeditor/EditorPage) is built, before it reports loaded:
// a tap on the page below the text still goes to the editor, and the toolbar starts from the
// state at the cursor.
document.body.addEventListener('click', function (e) {
    if (e.target === document.body) {
        RE.focus();
    }
});
RE.state();
